/*
 * Turns a list of workouts into list rows. Each row shows a small bar chart image and table rows
 * of reps and breaks, with header text and colors picked by the workout's state. buildCards
 * prepares chart views for a window of positions and stores each chart on its workout. The charts
 * share one scale, set by the largest reps and the largest break over all workouts. getView uses a
 * stored chart inside the window and draws a new one with createCard outside it. Clicks record the
 * selected position and pass it to the listener. Long clicks also pass it on and, unless clicks
 * are locked, make the pressed workout the only marked one.
 */
package com.ps.autocoach;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.ps.autocoach.Workout.WorkoutSet;

import java.util.ArrayList;

public class WorkoutAdapter extends ArrayAdapter<Workout>{

	Context context;
	Activity activity;
	ArrayList<Workout> workouts;
	private int selectedPosition = -1;
	ArrayList<BarChartView> cardViews;
	boolean pendingRefresh = false;
	boolean loading = false;
    public static String currentWorkoutKey = "current_workout";
    public static String currentStateKey = "current_state";
    public static String currentPositionKey = "current_position";
    public static String workoutIdKey = "workout_id";
    public static String workoutListIdKey = "workout_list_id";
    public static String workoutDayChangedKey = "workout_day_changed_to_break";
    public static String workoutIsCurrentKey = "workout_is_current";
    public static String itemToSaveKey = "item_to_save";
    /**
     * Static, so the last adapter built sets the text size used by every adapter.
     */
    public static boolean largeText = false;
	private boolean clickLocked = false;

	public interface WorkoutActionListener {
		void onItemClick(int position);
		boolean onItemLongClick(int position);

	}

	/**
	 * Positions from windowStart up to but not including windowEnd use the charts prepared by
	 * buildCards.
	 */
	private int windowStart = 0;
	private int windowEnd = 100;

	WorkoutActionListener listener;

    /**
     * Common scale for all charts, computed by buildCards and reused by createCard; both stay 0
     * until buildCards has run.
     */
    float maxReps = 0;
    float maxBreaks = 0;

	/**
	 * The window starts as the whole list, but no chart is built here; charts are built only when
	 * refreshWindow calls buildCards.
	 */
	WorkoutAdapter(Activity a, int textViewResourceId, ArrayList<Workout> workouts, WorkoutActionListener l, boolean textBig){

		super(a, textViewResourceId, workouts);
		largeText = textBig;
		this.context = a;
        this.activity = a;
		this.workouts = workouts;
		listener = l;
		cardViews = new ArrayList<BarChartView>();
		windowStart = 0;
		windowEnd = workouts.size();


	}

	private void buildCards(int start, int end)
	{


        // Earlier charts are released before the list is cleared, since each new build replaces
        // all of them.
        for (BarChartView card: cardViews)
            card.release();
        


		cardViews.clear();
		float maxR = 0;
		float maxB = 0;
		// The maxima cover every workout, not just the window, so bars in all rows are drawn to
		// the same scale.
		for (Workout w: workouts)
		{
			if (w.getPeakReps() > maxR)
				maxR = w.getPeakReps();

			if (w.getHighestBreak() > maxB)
				maxB = w.getHighestBreak();

		}

		maxReps = maxR;
		maxBreaks = maxB;
		ThemeColors themeColors = ThemeColors.getInstance(context);
		

		// The end is clamped to the list size, so refreshWindow's fixed end of 100 is safe for
		// shorter lists.
		for (int i = start; i < end && i < workouts.size(); i++)
		{
			Workout w = workouts.get(i);
			ArrayList<Workout.WorkoutSet> sets = w.getSets();
			ArrayList<BarChartView.Bar> bars = new ArrayList<BarChartView.Bar>();
			for (Workout.WorkoutSet s : sets){
				bars.add(new BarChartView.Bar(s.reps, s.breaks, themeColors.getBarColor()));
			}
            // The 70 dp edge converts to pixels; for example, at density 2 it is 140 px.
            int chartSize = dpToPx(70);
            BarChartView card = new BarChartView(context, chartSize, chartSize);
			card.setBarColor(themeColors.getBarColor());
            card.setBarsScaled(bars, maxR, maxB);
			card.updateNormalizer();
			
			cardViews.add(card);
            // Stores the chart on the workout so getView can take its bitmap for rows inside the
            // window.
            w.setPlot(card);

		}


		// Charts are drawn only after all of them exist, each with the current theme bar color.
		for (BarChartView bc : cardViews) {
			bc.setBarColor(themeColors.getBarColor());
            bc.drawChart();
        }




	}

    private BarChartView createCard(int position) {
        BarChartView card = null;
        Workout w = workouts.get(position);
        ArrayList<Workout.WorkoutSet> sets = w.getSets();
        ArrayList<BarChartView.Bar> bars = new ArrayList<BarChartView.Bar>();
		ThemeColors themeColors = ThemeColors.getInstance(context);

        for (Workout.WorkoutSet s : sets){
            bars.add(new BarChartView.Bar(s.reps, s.breaks, themeColors.getBarColor()));
        }
        // Sized in raw pixels (100 by 100), unlike the dp-based charts from buildCards.
        card = new BarChartView(context, 100, 100);
        card.setBarsScaled(bars, maxReps, maxBreaks);
        card.updateNormalizer();

		card.setBarColor(themeColors.getBarColor());
		card.drawChart();
        return card;

    }


    private void unmarkAllWorkouts() {
		
		for (Workout w : workouts)
			w.unmark();
		
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel; for example, 70 dp at density
	 * 2.625 gives 183.75 + 0.5 and then 184.
	 */
	public int dpToPx(float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
	
	/**
	 * Builds a label cell followed by one reps cell per set, so the cells line up with the break
	 * row below.
	 */
	TableRow createWorkoutRow(Workout workout, int color){
		
		
		
	   TableRow workoutRow = new TableRow(context);	
	   ArrayList<WorkoutSet> sets = workout.getSets();
	   TextView title = new TextView(context);
	   title.setText(context.getString(R.string.workoutrow_set));
	   title.setTextColor(color);
		title.setTypeface(null, Typeface.BOLD);
	   int padding = dpToPx(2);
	   title.setPadding(padding, 0, padding, 0);
	   if (largeText)
	   {
		   title.setTextSize(25);
	   }
	   workoutRow.addView(title);
	   int total = 0;
	   
	   for (WorkoutSet set: sets){
		   total += set.reps;
	   }
	   
	   
	   for (WorkoutSet set : sets){
		   TextView tv = new TextView(context);
		   
		   
		   tv.setText(set.reps+"");
		   tv.setTextColor(color);
			tv.setTypeface(null, Typeface.BOLD);
			android.widget.TableRow.LayoutParams llp = new TableRow.LayoutParams();
			
			llp.gravity = Gravity.CENTER;
			tv.setLayoutParams(llp);
			   
			int padding1 = dpToPx(2);
			tv.setPadding(padding1, 0, padding1, 0);
			// long workouts get a smaller font so the row still fits
			if (sets.size() > 6 && total > 600) {
				float factor = (largeText) ? 15 : 11;
				tv.setTextSize(factor);
			}
			else
				if (largeText)
					tv.setTextSize(25);
		   
			
			workoutRow.addView(tv);
		   
		   
	   }
		return workoutRow;

}
    /**
     * Callers pass a span of set count + 1 so the text covers the label column and every set
     * column. Large text multiplies the size by 1.5, so 10 becomes 15.
     */
    public TableRow createTextRow(String text, int span, float size, int color){

        TableRow row = new TableRow(context);
        TextView todayHeader = new TextView(context);
        float textSize = !largeText? size: size * 1.5f;
        LayoutParams headerParams = new TableRow.LayoutParams();
        headerParams.gravity = Gravity.CENTER;

        headerParams.span = span;
        todayHeader.setText(text);
        todayHeader.setTextSize(textSize);
        todayHeader.setTextColor(color);
        todayHeader.setTypeface(null, Typeface.BOLD);
        todayHeader.setLayoutParams(headerParams);
        row.addView(todayHeader);
        return row;

    }

    /**
     * Prepares charts for up to 100 positions from windowStart, recomputing the shared scale from
     * the current list.
     */
    public void refreshWindow() {
        windowEnd = 100;
        buildCards(windowStart, windowEnd);

    }


    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

	public void setClickLocked(boolean locked)
	{
		clickLocked = locked;
	}

    public int getSelectedPosition() {
        return selectedPosition;
    }

    TableRow createBreakRow(Workout workout, int color){
    	TableRow breakRow = new TableRow(context);
    	ArrayList<WorkoutSet> sets = workout.getSets();
		TextView tv = new TextView(context);
		tv.setText(context.getString(R.string.workoutrow_breaks));
		tv.setTextColor(color);
		tv.setTypeface(null, Typeface.BOLD);
		int padding1 = dpToPx(2);
		tv.setPadding(padding1, 0, padding1, 0);

		if (largeText)
			tv.setTextSize(25);

			// Sums reps rather than breaks so the font rule here matches createWorkoutRow and the
			// columns keep the same width.
			int total = 0;
			for (WorkoutSet set : sets){
				total += set.reps;
			}
	
    	breakRow.addView(tv);
		for (int i = 0; i < sets.size(); i++){
			WorkoutSet set = sets.get(i);
			tv = new TextView(context);
			
			android.widget.TableRow.LayoutParams llp = new TableRow.LayoutParams();
			llp.gravity = Gravity.CENTER;
			

			tv.setLayoutParams(llp);
			tv.setTextColor(color);
			
			// the last set has no break after it, so a faded placeholder is shown
			if (i < sets.size() - 1)
				tv.setText(set.breaks+"");	
			else{
				tv.setLayoutParams(llp);
				tv.setText("*");
				// Alpha 100 out of 255 fades the placeholder while keeping the row color.
				int newColor = Color.argb(100, Color.red(color), Color.green(color), Color.blue(color));
				tv.setTextColor(newColor);
			}
			
			tv.setTypeface(null, Typeface.BOLD);
			int padding = dpToPx(2);
			tv.setPadding(padding, 0, padding, 0);
			if (sets.size() > 6 && total > 600) {
				float factor = (largeText) ? 15 : 11;
				tv.setTextSize(factor);
			}
			else
				if (largeText){
					tv.setTextSize(25);
				}


				
			breakRow.addView(tv);
		}
		
		return breakRow;
    	
    }
    public TableRow createRightTextRow(String text, int span, float size, int color){

		TableRow row = new TableRow(context);
		TextView todayHeader = new TextView(context);
	    float textSize = !largeText? size: size * 1.5f;
	    LayoutParams headerParams = new TableRow.LayoutParams();
		headerParams.gravity = Gravity.RIGHT;

		headerParams.span = span;
		todayHeader.setText(text);
		todayHeader.setTextSize(textSize);
		todayHeader.setTextColor(color);
		todayHeader.setTypeface(null, Typeface.BOLD);
		todayHeader.setLayoutParams(headerParams);
		todayHeader.setPadding(0, 0, dpToPx(10), 0);
		row.addView(todayHeader);
        return row;


    }

    public void clearSelection() {
        this.selectedPosition = -1;
    }

    /**
     * ArrayAdapter's id equals the position, so each id is one more than its index; index 0 gives
     * id 1.
     */
    @Override
    public long getItemId(int index){
        return super.getItemId(index+1);
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A recycled row view is reused, so every part that differs between workouts is reset
		// below.
		View rowView = convertView;
        
        if (rowView==null) {
         	
        	LayoutInflater inflater = (LayoutInflater) getContext()
        	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	rowView = inflater.inflate(R.layout.workout_row, null);
        	
        }
        
        ThemeColors themeColors = ThemeColors.getInstance(context);

        TwoBackgroundRow cardView = (TwoBackgroundRow)rowView.findViewById(R.id.card_view);
        cardView.setCardBackgroundColor(Color.TRANSPARENT);
		cardView.setContext(context);
		cardView.setDone(false);
	    TableLayout plotTable = (TableLayout)rowView.findViewById(R.id.workout_table);
        // Clears the table rows left from the row's previous workout before new ones are added.
        plotTable.removeAllViewsInLayout();
        LinearLayout todayTable = (LinearLayout)rowView.findViewById(R.id.today_workout_table_layout);
        LinearLayout todayBreak = (LinearLayout)rowView.findViewById(R.id.today_break_layout);
        LinearLayout waiting = (LinearLayout)rowView.findViewById(R.id.workout_shedule);
        TextView todayBreakText = (TextView) rowView.findViewById(R.id.break_text);
        Workout w = workouts.get(position);

		ImageView workoutPlot = (ImageView)rowView.findViewById(R.id.workout_plot);

		// rows outside the prepared card window get a chart drawn on demand
        if (position < windowStart || position >= windowEnd)
        {
            BarChartView bc = createCard(position);
            workoutPlot.setBackgroundDrawable(new BitmapDrawable(bc.getBitmap()));

        }
        else
            workoutPlot.setBackgroundDrawable(new BitmapDrawable(w.getPlot().getBitmap()));
            
        String totalString = "  (" + context.getText(R.string.total_push_ups) + " " + w.getTotalReps() + ")";

        int headerTextSize = 10;

		// The header spans set count + 1 columns. currentBreak uses the done title with the
		// highlighted color and background.
		switch (w.getState()){
			case sheduled:{
				int title = w.getType() == Workout.WorkoutType.test ? R.string.workout_test_shedule: R.string.workout_shedule;
			    plotTable.addView(createTextRow(context.getString(title) + totalString, w.getSetCount()+1, headerTextSize, themeColors.getTextColorPrimary()));

				cardView.setCardBackgroundColor(themeColors.getCardBackground());
			}
			break;
			case done:{
				int title = w.getType() == Workout.WorkoutType.test ? R.string.workout_test_done: R.string.workout_done;
				plotTable.addView(createTextRow(context.getString(title) + totalString, w.getSetCount()+1, headerTextSize, themeColors.getTextColorDone()));
				cardView.setDone(true);
				cardView.setCardBackgroundColor(themeColors.getCardBackground());
			}
			break;
			case current:{
				int title = w.getType() == Workout.WorkoutType.test? R.string.workout_test_currnet: R.string.workout_currnet;
				plotTable.addView(createTextRow(context.getString(title) + totalString, w.getSetCount()+1, headerTextSize, themeColors.getTextColorIndicated()));
				cardView.setCardBackgroundColor(themeColors.getCardIBackground());
			}
            break;
            case currentBreak:{
                int title = w.getType() == Workout.WorkoutType.test? R.string.workout_test_done: R.string.workout_done;
                plotTable.addView(createTextRow(context.getString(title) + totalString, w.getSetCount()+1, headerTextSize, themeColors.getTextColorIndicated()));

				cardView.setCardBackgroundColor(themeColors.getCardIBackground());
            }
            break;
		}
		
		
		if (position == selectedPosition)
			cardView.setSelection(true);
		else
			cardView.setSelection(false);

		cardView.setIndicated(w.isMarked());

		  
		  // Rebuilding the sets from their own text form replaces the set objects and recomputes
		  // maxIndex; an empty string means no sets and picks the break layout below.
		  String item = w.toString();
		  w.loadSets(item);
		 if (item.length() > 0){
			 todayTable.setVisibility(View.VISIBLE);
			 waiting.setVisibility(View.VISIBLE);
			 waiting.setVisibility(View.GONE);
			 todayBreak.setVisibility(View.GONE);
			 
			 switch(w.getState()){
			 	case sheduled:
					  plotTable.addView(createWorkoutRow(w, themeColors.getTextColorPrimary()));

					  TableRow breakRow = createBreakRow(w, themeColors.getTextColorPrimary());

					 plotTable.addView(breakRow);
				 break;
			 	case done:


			 		 plotTable.addView(createWorkoutRow(w, themeColors.getTextColorDone()));
					 TableRow doneRow = createBreakRow(w, themeColors.getTextColorDone());
					 plotTable.addView(doneRow);
					 break;
			 	case currentBreak:
                    plotTable.addView(createWorkoutRow(w, themeColors.getTextColorDone()));
                    plotTable.addView(createBreakRow(w, themeColors.getTextColorDone()));

					String currentBreakTitle = context.getString(R.string.workout_break_after);
					TableRow headerCurrentBreakRow =createRightTextRow(currentBreakTitle, w.getSetCount() + 1, headerTextSize, themeColors.getTextColorIndicated());
					plotTable.addView(headerCurrentBreakRow);

			 		 break;
			 	case current:
						plotTable.addView(createWorkoutRow(w, themeColors.getTextColorIndicated()));
						plotTable.addView(createBreakRow(w, themeColors.getTextColorIndicated()));

						 int days = w.getOverdays();
						 if (days > 0)
						 {
							 String daystr = context.getString(R.string.overdays_info_day);
							 // One day uses the singular text and two or more the plural; 0 or
							 // less shows nothing.
							 if (days > 1)
								 daystr = context.getString(R.string.overdays_info_days);

							 String overDaysInfo = context.getString(R.string.overdays_info)+ " +" + days + daystr;
						 	TableRow headerOverDuesRow =createRightTextRow(overDaysInfo, w.getSetCount() + 1, headerTextSize, themeColors.getTextColorIndicated());
						     plotTable.addView(headerOverDuesRow);
						 }
						 break;


			 }
			
			// Returns false for a workout without sets, so the note appears only when there are
			// sets.
			if (w.isScheduledBefore())
			{
				String message = context.getString(R.string.sheduled_before);
			TableRow headerBeforeScheduledRow =createRightTextRow(message, w.getSetCount() + 1, headerTextSize, themeColors.getTextColorIndicated());

				plotTable.addView(headerBeforeScheduledRow);
				
			}
			
		 }
		 else{
			 int color;
			 switch (w.getState()){
			 case sheduled:
				 color = themeColors.getTextColorPrimary();
				 todayBreakText.setTextColor(color);
				 
				 break;
			 case done:
				 color = themeColors.getTextColorDone();
				 todayBreakText.setTextColor(color);
				 
				 break;
			 case current:
			 case currentBreak:
				 color = themeColors.getTextColorIndicated();
				 todayBreakText.setTextColor(color);
				 break;
			}
			 todayTable.setVisibility(View.GONE);
			 todayBreak.setVisibility(View.VISIBLE);
			 waiting.setVisibility(View.GONE);
			 
		 }
		rowView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
            	
            	// The listener is told even while clicks are locked; the lock only skips the
            	// marking below.
            	listener.onItemLongClick(position);

            	if (!clickLocked){
            		
            		Workout w = workouts.get(position);

            		if (w.getSetCount() > 0) {
            		
	            		unmarkAllWorkouts();
		            	w.mark();
		            	notifyDataSetChanged();
            		}
            	
            	}

            	// Returning true consumes the long press, so no plain click follows it.
            	return true;
            }
        });  
		
		rowView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {

				// The highlight changes only when rows are next bound, since no refresh is
				// requested here.
				selectedPosition = position;
	 
				listener.onItemClick(position);

				
			}		        	
		});
		
	
		return rowView;
	}
	
	

}
