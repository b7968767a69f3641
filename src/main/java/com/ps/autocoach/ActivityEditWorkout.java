/*
 * Lets the user edit the sets of one workout, shown both as a list and as a bar chart whose
 * selection is kept in step. onCreate reads the workout text, id, list position and state from the
 * launching intent's extras, then builds the Workout, the add, edit and save dialogs, the adapter
 * and the chart. A tap on a row or a bar goes through selectRow, which starts an action mode for
 * moving or editing the selected set. After each change to the sets, updatePlot runs and the
 * adapter is set again so that both views redraw. Leaving goes through saveWorkout or
 * returnWithoutChanges, and Back asks first only when the text or the state differs from the
 * originals.
 */
package com.ps.autocoach;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ps.autocoach.BarChartView.Bar;
import com.ps.autocoach.BarChartView.OnBarSelectedListener;
import com.ps.autocoach.ConfirmDialog.ConfirmListener;
import com.ps.autocoach.TrainingDialog.TrainingListener;
import com.ps.autocoach.Workout.WorkoutSet;
import com.ps.autocoach.Workout.WorkoutState;

import java.util.ArrayList;

public class ActivityEditWorkout extends AppCompatActivity
{
	
	private ListView listView;
	WorkoutAdapter2 adapter;

	/**
	 * Stays null until onCreate builds it, and every method that touches sets depends on it.
	 */
	Workout workout = null;
	long workoutId = 0;
	/**
	 * Holds the position from currentPositionKey, which is sent back unchanged, or -1 for a new
	 * workout.
	 */
	int originalIndex = 0;
	/**
	 * Holds the text received at launch, which onBackPressed and saveWorkout compare against
	 * workout.toString().
	 */
	String originalPattern = "";
	WorkoutState originalStatus = WorkoutState.sheduled;

	MenuItem menuItem = null;
	private boolean editable = true;

	ConfirmDialog saveDialog;
	TrainingDialog addStepDialog;
	TrainingDialog editStepDialog;

	LinearLayout mainBackground;
	protected BarChartView plot;
	TimeFormatter timeFormatter = new TimeFormatter();
	ImageView plotView;

	/**
	 * -1 means that no set is selected, and the adapter and the chart are given the same value
	 * each time it changes.
	 */
	int selectedPosition = -1;
	ActionMode actionMode;
	/**
	 * Set in onPrepareActionMode and cleared in onDestroyActionMode so that selectRow does not
	 * start a second action mode.
	 */
	boolean actionModeActive = false;

	public static boolean enabled = true;
	protected ThemeColors themeManager = null;

	private WorkoutAdapter2.RowClickListener rowClickListener = new WorkoutAdapter2.RowClickListener()
	{
		@Override
		public void onRowClick(int index)
		{
			selectRow(index);
		}
	};

	/**
	 * The first tap on a row selects it and the second tap on the same row opens the edit dialog.
	 * For example, with 2 selected, a tap on 4 moves the selection to 4, and a further tap on 4
	 * opens the dialog.
	 */
	private void selectRow(int index)
	{
		// When editing is off, a tap skips selection and the action mode and goes straight to the
		// dialog.
		if (!editable)
		{
			showEditDialog(index);
			return;
		}
		if (!actionModeActive)
		{
			actionMode = startSupportActionMode(new ActionModeCallback());
		}

		if (index != selectedPosition)
		{
			selectedPosition = index;
			adapter.setSelectedPosition(selectedPosition);
			plot.setSelectedIndex(selectedPosition);

			updatePlot();
			setListAdapter(adapter);
		}
		else
			showEditDialog(selectedPosition);
	}

	/**
	 * Adds a new set to the workout
	 *
	 * @param reps  number of repeats in the set
	 * @param pause duration of pause after the set
	 */
	private void addSet(int reps, int pause)
	{
		workout.addSet(reps, pause);
	}

	private void showEditDialog(int setIndex)
	{
		WorkoutSet set = workout.getSets().get(setIndex);
		// Breaks are kept in seconds (onSet stores 60*minutes+seconds), so they are multiplied by
		// 1000 to give milliseconds to TimeFormatter. For example, 90 becomes 90000.
		editStepDialog.setValues(setIndex, set.reps, timeFormatter.getMinutes(set.breaks * 1000), timeFormatter.getSeconds(set.breaks * 1000));
		editStepDialog.show(getSupportFragmentManager(), "");
	}

	/**
	 * Setting the same adapter again makes the ListView rebuild its rows from the changed sets.
	 */
	private void refresh()
	{
		updatePlot();
		setListAdapter(adapter);
	}

	private void createEditDialog()
	{
		editStepDialog = new TrainingDialog(this, true, new TrainingListener()
		{
			@Override
			public void onRemove(int setIndex)
			{
				// setIndex is a primitive int, so ArrayList.remove removes by position and not by
				// object equality.
				workout.getSets().remove(setIndex);
				// The removed set's selection is gone with it, so the action mode's items close too.
				selectedPosition = -1;
				// Finishing the mode runs onDestroyActionMode, which also clears the selection in
				// the adapter and the chart.
				actionMode.finish();
				refresh();
			}

			@Override
			public void onSet(int setIndex, int reps, int pauseMinutes, int pauseSeconds)
			{
				WorkoutSet set = workout.getSets().get(setIndex);
				set.reps = reps;
				// For example, 2 minutes and 15 seconds are stored as 135.
				set.breaks = 60 * pauseMinutes + pauseSeconds;
				refresh();
			}
		});
	}

	private void updatePlot()
	{
		ArrayList<WorkoutSet> sets = workout.getSets();
		ArrayList<Bar> bars = new ArrayList<>();
		for (WorkoutSet set : sets)
		{
			bars.add(new Bar(set.reps, set.breaks, Color.BLUE));
		}
		// Bars are scaled against the largest reps and the longest break, so heights are relative
		// to the current workout.
		plot.setBarsScaled(bars, workout.getPeakReps(), workout.getHighestBreak());
		plot.setLimitWidth(true);
		plot.redraw();
		// The chart draws into its own bitmap, and the ImageView only shows that bitmap as its
		// background.
		plotView.setBackgroundDrawable(new BitmapDrawable(plot.getBitmap()));
	}

	/**
	 * Item ids 2, 3 and 4 here must match the switch in onActionItemClicked; ids 0, 1 and 5 belong
	 * to the options menu.
	 */
	class ActionModeCallback implements ActionMode.Callback
	{
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			MenuItem setUpButtonItem = menu.add(0, 3, 0, R.string.set_up);
			setUpButtonItem.setIcon(R.drawable.ic_action_arrow_up);
			MenuItemCompat.setShowAsAction(setUpButtonItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
			MenuItem setDownButtonItem = menu.add(0, 4, 0, R.string.set_down);
			setDownButtonItem.setIcon(R.drawable.ic_action_arrow_down);
			MenuItemCompat.setShowAsAction(setDownButtonItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
			MenuItem editButtonItem = menu.add(0, 2, 0, R.string.set_edit);
			editButtonItem.setIcon(R.drawable.ic_action_edit);
			MenuItemCompat.setShowAsAction(editButtonItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			actionModeActive = true;
			// Returning false reports that the menu was not changed; the call is used only to mark
			// the mode as active.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			switch (item.getItemId())
			{
				case 2:
					showEditDialog(selectedPosition);
					break;
				case 3:
					moveStepUp();
					break;
				case 4:
					moveStepDown();
					break;
				// Any other id clears the selection and closes the mode.
				default:
					selectedPosition = -1;
					mode.finish();
			}
			return false;
		}

		/**
		 * Runs however the mode ends, whether through finish() or the close button, and resets the
		 * list and chart selection.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			actionModeActive = false;
			// removes selection
			selectedPosition = -1;
			adapter.setSelectedPosition(-1);
			setListAdapter(adapter);
			plot.clearSelection();
			updatePlot();
		}
	}

	/**
	 * Returns the edited workout, its database index and its status to the caller.
	 * Intent extras are used as temporary data storage.
	 */
	private void saveWorkout()
	{
		// The launching intent is reused as the result, so its original extras go back too.
		// itemToSaveKey is always set.
		Intent intent = getIntent();
		intent.putExtra(WorkoutAdapter.workoutIdKey, workoutId);
		intent.putExtra(WorkoutAdapter.currentWorkoutKey, workout.toString());
		intent.putExtra(WorkoutAdapter.currentPositionKey, originalIndex);
		intent.putExtra(WorkoutAdapter.currentStateKey, WorkoutState.getCode(workout.getState()));
		intent.putExtra(WorkoutAdapter.itemToSaveKey, true);
		// workoutDayChangedKey is set only when the workout goes from empty to non-empty text or the reverse,
		// not when non-empty text merely changes.
		if ((originalPattern.length() > 0 && workout.toString().length() == 0) || (originalPattern.length() == 0 && workout.toString().length() > 0))
			intent.putExtra(WorkoutAdapter.workoutDayChangedKey, true);
		// The result must be set before finish() for the caller to receive it.
		setResult(RESULT_OK, intent);
		finish();
	}

	private void returnWithoutChanges()
	{
		// Sends the original text back with no currentStateKey or itemToSaveKey extras.
		Intent intent = getIntent();
		intent.putExtra(WorkoutAdapter.workoutIdKey, workoutId);
		intent.putExtra(WorkoutAdapter.currentWorkoutKey, originalPattern);
		intent.putExtra(WorkoutAdapter.currentPositionKey, originalIndex);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void applyTheme()
	{
		ThemeColors themeManager = ThemeColors.getInstance(this);
		themeManager.applyStatusBar(this);
		themeManager.styleActionBar(getSupportActionBar(), this);
		mainBackground.setBackgroundColor(themeManager.getLayoutBackground());
	}

	@Override
	public void onBackPressed()
	{
		// Both the text and the state must match the originals to leave without a prompt;
		// otherwise saveDialog decides between saving and discarding.
		if (workout.toString().contentEquals(originalPattern) && workout.getState() == originalStatus)
			returnWithoutChanges();
		else
			saveDialog.show(getSupportFragmentManager(), "");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// These ids match the ones given to the menu items in onCreateOptionsMenu.
			case 1:
				addStep();
				return true;
			case android.R.id.home:
				onBackPressed();
				// Home uses break rather than return, so super still runs after onBackPressed.
				break;
			case 0:
				saveWorkout();
				return true;
			case 5:
				showEditHelp();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_workout);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		Display display = getWindowManager().getDefaultDisplay();

		Bundle extras = getIntent().getExtras();
		mainBackground = (LinearLayout)findViewById(R.id.main_background);
		// applyTheme needs mainBackground and the support action bar, so it runs after both are
		// set up.
		applyTheme();

		if (extras == null)
			extras = new Bundle();

		workoutId = (extras.containsKey(WorkoutAdapter.workoutIdKey)) ? extras.getLong(WorkoutAdapter.workoutIdKey) : -1;
		if (extras.containsKey(WorkoutAdapter.currentWorkoutKey))
		{
			String workoutData = extras.getString(WorkoutAdapter.currentWorkoutKey);
			// Only state code 1 maps to done, and any other or missing code leaves the state as
			// sheduled.
			if (extras.containsKey(WorkoutAdapter.currentStateKey) && extras.getInt(WorkoutAdapter.currentStateKey) == 1)
				originalStatus = WorkoutState.done;
			originalPattern = workoutData;
			originalIndex = extras.getInt(WorkoutAdapter.currentPositionKey);
			workout = new Workout(workoutData, workoutId, -1, originalStatus);
		}
		else
		{
			workout = new Workout();
			// -1 marks a workout that is not yet stored. A missing workoutIdKey likewise gives -1
			// above.
			originalIndex = -1;
		}

		addStepDialog = new TrainingDialog(this, false, new TrainingListener()
		{
			@Override
			public void onRemove(int setIndex)
			{

			}

			@Override
			public void onSet(int setIndex, int reps, int pauseMinutes, int pauseSeconds)
			{
				addSet(reps, pauseMinutes * 60 + pauseSeconds);
				updatePlot();
				setListAdapter(adapter);
			}
		});

		saveDialog = new ConfirmDialog(getString(R.string.save_request_title),
				getString(R.string.save_request_text),
				this, true, new ConfirmListener()
		{
			@Override
			public void onConfirm()
			{
				saveWorkout();
			}

			@Override
			public void onDiscard()
			{
				returnWithoutChanges();
			}
		});

		// The adapter has to exist before updatePlot, setListAdapter and any selectRow call below.
		adapter = new WorkoutAdapter2(this, R.layout.editworkout_row, workout.getSets(), selectedPosition, rowClickListener);

		plotView = (ImageView)findViewById(R.id.edit_workout_plot_id);
		plot = new BarChartView(this, display.getWidth(), dpToPx(180));
		// The chart also serves as the touch listener of the ImageView, which is how bar taps
		// reach onBarSelected.
		plotView.setOnTouchListener(plot);
		plot.setListener(new OnBarSelectedListener()
		{
			@Override
			public void onBarSelected(int barIndex)
			{
				selectRow(barIndex);
			}
		});
		updatePlot();
		setListAdapter(adapter);
		createEditDialog();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	private void addStep()
	{
		// Sets are capped at getDaysInWeek(). For example, if that returns 7, the eighth add shows
		// the limit info instead of the dialog.
		if (workout.getSetCount() < ActivityAutocoachMain.getDaysInWeek())
		{
			// Preset values for a new set are 10 reps and a 1 minute 0 second pause.
			addStepDialog.setValues(0, 10, 1, 0);
			addStepDialog.show(getSupportFragmentManager(), "");
		}
		else
			showAddLimitInfo();
	}

	private void moveStepUp()
	{
		// The selection follows the set only when moveUp reports success. For example, 3 becomes
		// 2.
		if (workout.moveUp(selectedPosition))
		{
			selectedPosition--;
			adapter.setItems(workout.getSets());
			adapter.setSelectedPosition(selectedPosition);
			plot.setSelectedIndex(selectedPosition);
			updatePlot();
			setListAdapter(adapter);
		}
	}

	private void moveStepDown()
	{
		if (workout.moveDown(selectedPosition))
		{
			selectedPosition++;
			adapter.setItems(workout.getSets());
			adapter.setSelectedPosition(selectedPosition);
			plot.setSelectedIndex(selectedPosition);
			updatePlot();
			setListAdapter(adapter);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuItem addStepButton = menu.add(0, 1, 0, R.string.add);
		addStepButton.setIcon(R.drawable.ic_action_add);
		MenuItemCompat.setShowAsAction(addStepButton, MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem saveButton = menu.add(0, 0, 0, R.string.save);
		saveButton.setIcon(R.drawable.ic_action_accept);
		MenuItemCompat.setShowAsAction(saveButton, MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem helpButtonItem = menu.add(0, 5, 0, R.string.action_help);
		helpButtonItem.setIcon(R.drawable.ic_action_help);
		MenuItemCompat.setShowAsAction(helpButtonItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	private void showAddLimitInfo()
	{
		String html = "<html><body> <span style=\"color:white\">" + getString(R.string.add_limit_info) + "</span></body></html>";
		WebViewDialog helpDialog = new WebViewDialog(this, getString(R.string.help), html);
		// The HTML string also serves as the fragment tag.
		helpDialog.show(getSupportFragmentManager(), html);
	}

	private void showEditHelp()
	{
		String html = "<html><body> <span style=\"color:white\">" + getString(R.string.edit_help_title) +
				"<UL><LI>" + getString(R.string.edit_help_0) +
				"<LI>" + getString(R.string.edit_help_2) +
				"<LI>" + getString(R.string.edit_help_1) +
				"<LI>" + getString(R.string.edit_help_3) +
				"</UL></span></body></html>";
		WebViewDialog helpDialog = new WebViewDialog(this, getString(R.string.help), html);
		helpDialog.show(getSupportFragmentManager(), html);
	}

	public int dpToPx(float dp)
	{
		float density = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For
		// example, 180 dp at density 2.0 gives 360.5, which becomes 360.
		return (int)(dp * density + 0.5f);
	}

	protected ListView getListView()
	{
		// The list view is looked up once and cached for later calls.
		if (listView == null)
		{
			listView = (ListView)findViewById(android.R.id.list);
		}
		return listView;
	}

	protected void setListAdapter(ListAdapter adapter)
	{
		getListView().setAdapter(adapter);
	}
}
