/*
 * Each test seeds the plan database through Drive, launches the main screen, opens one plan day in
 * ActivityEditWorkoutNew, and changes its sets through the editor's menu items, its action mode
 * and its dialogs. The editor's result is then handed back to the main activity with giveBack, and
 * the test checks both the stored rows and the main screen's in-memory workouts. The editor is
 * opened through main's drawer, so main must be assigned by AppStart.launch before edit is called.
 * The plan must be stored before launch, because the main screen reads the plan when it starts.
 */
package com.ps.squatcoach;

import static com.ps.squatcoach.Drive.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ListView;

import com.ps.autocoach.ConfirmDialog;
import com.ps.autocoach.IntervalPickerDialog;
import com.ps.autocoach.PlanFragment;
import com.ps.autocoach.R;
import com.ps.autocoach.TrainingDialog;
import com.ps.autocoach.WebViewDialog;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/** A plan day opened in the day editor, changed, and brought back into the plan. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Milliseconds in one day; DAY * 3 / 2 is 129,600,000 ms, which backdates the last workout by
     * a day and a half.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Set by each test from AppStart.launch; edit and giveBack both act on it, so it must be set
     * before either is called.
     */
    SquatsCoachActivityAutocoachMain main;

    /** Opens the plan, selects a day and taps it again to open the editor on it. */
    ActivityEditWorkoutNew edit(int row) throws Exception {
        Drive.drawer(main, R.id.id_plan_fragment);
        ListView list = ((PlanFragment) Drive.shown(main)).getListView();
        // The first tap on the row selects it, and the second tap on the same row is the one that
        // starts the editor.
        Drive.row(list, row, false);
        Drive.row(list, row, false);
        // Checks that the main screen started the editor for a result with request code 2 before
        // the editor is built from that intent.
        assertEquals(2, Shadows.shadowOf(main).peekNextStartedActivityForResult().requestCode);
        return Drive.open(main, ActivityEditWorkoutNew.class);
    }

    /**
     * Passes the editor's result code and intent to this test's main activity, so that main's
     * stored plan and workouts are current when they are read.
     */
    void giveBack(Activity editor) throws InterruptedException {
        Drive.giveBack(main, editor);
    }

    /**
     * The editor's list of sets uses the platform list id.
     */
    static ListView sets(Activity editor) {
        return editor.findViewById(android.R.id.list);
    }

    @Test
    public void addEditMoveAndRemoveSetsThenSaveIntoThePlan() throws Exception {
        // Row 1 is "6;1;8;1;", which holds two sets (6 reps then 8 reps, each followed by a break
        // of 1); all three days are not done and of the ordinary type.
        Drive.plan(day("5;1;", 0, 0), day("6;1;8;1;", 0, 0), day("7;1;", 0, 0));
        main = AppStart.launch(1000);
        ActivityEditWorkoutNew editor = edit(1);

        // Menu item 1 opens TrainingDialog, and pressing training_set with its values untouched
        // appends a set. Trace: [6/1, 8/1] becomes [6/1, 8/1, 10/60].
        Shadows.shadowOf(editor).clickMenuItem(1);
        AppStart.run(300);
        Drive.press(Drive.dialog(editor, TrainingDialog.class), R.id.training_set);

        Drive.row(sets(editor), 0, false);
        Drive.actionItem(editor, 2);
        TrainingDialog change = Drive.dialog(editor, TrainingDialog.class);
        change.getView().findViewById(R.id.card_intervals).performClick();
        AppStart.run(300);
        IntervalPickerDialog picker = Drive.dialog(editor, IntervalPickerDialog.class);
        ((NumberPicker) picker.getView().findViewById(R.id.interval_picker)).setValue(7);
        Drive.press(picker, R.id.interval_set);
        Drive.press(change, R.id.training_set);

        Drive.row(sets(editor), 2, false);
        // Moving row 2 up gives [7/1, 10/60, 8/1], so row 2 is now the 8-rep set, and that set is
        // then edited and removed, leaving [7/1, 10/60].
        Drive.actionItem(editor, 3);   // up
        Drive.row(sets(editor), 2, false);
        Drive.actionItem(editor, 2);
        Drive.press(Drive.dialog(editor, TrainingDialog.class), R.id.training_remove);
        // The removed set was the last: its selection is gone, and with it the edit and move items.
        assertEquals(false, ReflectionHelpers.getField(editor, "actionModeActive"));

        // Menu item 0 saves the day; only row 1 changes, and its DONE and day_type codes stay at
        // 0.
        Shadows.shadowOf(editor).clickMenuItem(0);
        giveBack(editor);
        assertEquals("[5;1; 0 0, 7;1;10;60; 0 0, 7;1; 0 0]", Drive.rows().toString());
        assertEquals("7;1;10;60;", main.getWorkouts().get(1).toString());
    }

    @Test
    public void backWithChangesAsksHelpShowsAndTheSetLimitIsExplained() throws Exception {
        // The second day holds enough sets that adding one more is refused.
        Drive.plan(day("5;1;", 0, 0), day("2;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;", 0, 0));
        main = AppStart.launch(1000);
        ActivityEditWorkoutNew editor = edit(1);
        Shadows.shadowOf(editor).clickMenuItem(1);
        AppStart.run(300);
        assertNull(Drive.dialog(editor, TrainingDialog.class));
        assertNotNull(Drive.dialog(editor, WebViewDialog.class));
        // Menu item 5 is only pressed here; nothing is asserted on what it shows.
        Shadows.shadowOf(editor).clickMenuItem(5);
        AppStart.run(300);

        // Moving the first set (2 reps) down changes the day, so back asks about the changes
        // through ConfirmDialog instead of leaving at once; discard keeps the stored row exactly
        // as it was.
        Drive.row(sets(editor), 0, false);
        Drive.actionItem(editor, 4);   // down: the day changed
        editor.onBackPressed();
        AppStart.run(300);
        Drive.press(Drive.dialog(editor, ConfirmDialog.class), R.id.discard);
        giveBack(editor);
        assertEquals("2;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1; 0 0", Drive.rows().get(1));
    }

    @Test
    public void aBreakDayTurnedIntoATrainingDayBecomesTheNextWorkout() throws Exception {
        // Day 0 is done, day 1 is an empty break day and day 2 is scheduled. With the last workout
        // a day and a half ago, day 1 is the current day.
        Drive.plan(day("5;1;", 1, 0), day("", 0, 0), day("6;1;", 0, 0));
        Drive.main().edit().putLong("workout_was_done_at", System.currentTimeMillis() - DAY * 3 / 2).commit();
        main = AppStart.launch(500);
        ActivityEditWorkoutNew editor = edit(1);
        Shadows.shadowOf(editor).clickMenuItem(1);
        AppStart.run(300);
        // Adding a default set to the empty day makes its pattern "10;60;".
        Drive.press(Drive.dialog(editor, TrainingDialog.class), R.id.training_set);
        Shadows.shadowOf(editor).clickMenuItem(0);
        giveBack(editor);
        assertEquals("10;60; 0 0", Drive.rows().get(1));
        // The widget preference file and key are read with their spelling as it stands; 1 is the
        // index of the edited day.
        assertEquals(1, main.getSharedPreferences("widget_preferneces", 0).getInt("first_sheduled", -1));
        assertEquals("10;60;", main.getWorkoutSession().toString());
    }
}
