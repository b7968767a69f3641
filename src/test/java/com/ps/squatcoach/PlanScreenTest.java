/*
 * These tests open the plan screen through the drawer and drive its list. They tap, long-press and
 * recycle its rows, and use its action mode items and menu items. They also answer the confirm
 * dialogs that follow. Each test seeds the database through Drive before launching, and checks the
 * stored rows together with main's workouts. Those checks show whether a change was saved,
 * discarded or kept only in memory. The shared preference key workout_was_done_at is both an input
 * that places the current day and an output of setting a day's time.
 */
package com.ps.squatcoach;

import static com.ps.squatcoach.Drive.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ps.autocoach.ConfirmDialog;
import com.ps.autocoach.ConfirmTextDialog;
import com.ps.autocoach.PlanFragment;
import com.ps.autocoach.R;
import com.ps.autocoach.WebViewDialog;
import com.ps.autocoach.WorkoutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/** The plan screen, reached through the drawer. */
@RunWith(RobolectricTestRunner.class)
public class PlanScreenTest {
    /**
     * Milliseconds in one day; DAY * 3 / 2 backdates the last workout by 36 hours.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    static PlanFragment openPlan(SquatsCoachActivityAutocoachMain activity) throws InterruptedException {
        // The drawer switches the main activity's container to the plan screen, and the fragment
        // is read back from that container.
        Drive.drawer(activity, R.id.id_plan_fragment);
        return (PlanFragment) Drive.shown(activity);
    }

    /** The card's title as the list shows it: the header of a training day, or the break text. */
    static String title(View row) {
        // The card header is the first row of workout_table. When the break layout is visible, the
        // title is the break text instead. Either way the title must actually be on screen.
        TableRow header = (TableRow) ((TableLayout) row.findViewById(R.id.workout_table)).getChildAt(0);
        TextView title = row.findViewById(R.id.today_break_layout).getVisibility() == View.VISIBLE
                ? (TextView) row.findViewById(R.id.break_text) : (TextView) header.getChildAt(0);
        assertTrue(title.getText() + " is hidden", title.isShown());
        return title.getText().toString();
    }

    @Test
    public void eachDayShowsAsItsCardAndARecycledRowTakesTheNewDaysLook() throws Exception {
        // Days are: done with 5 + 8 reps, a break, 6 reps scheduled, and a 9-rep test day
        // (day_type 1).
        Drive.plan(day("5;1;8;1;", 1, 0), day("", 0, 0), day("6;1;", 0, 0), day("9;1;", 0, 1));
        Drive.main().edit().putLong("workout_was_done_at", System.currentTimeMillis() - DAY * 3 / 2).commit();
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(300);
        ListView list = openPlan(activity).getListView();
        View done = list.getChildAt(0);
        // Total reps counts only the set reps and not the breaks: 5 + 8 = 13. There are two spaces
        // before the bracket.
        assertEquals("Done  (Total reps 13)", title(done));
        assertEquals("Break day", title(list.getChildAt(1)));
        assertEquals("Scheduled  (Total reps 6)", title(list.getChildAt(2)));
        assertNotNull(((android.widget.ImageView) done.findViewById(R.id.workout_plot)).getBackground());
        // The done card's view keeps a "done" flag, read by reflection.
        assertTrue((Boolean) ReflectionHelpers.getField(done.findViewById(R.id.card_view), "done"));

        // Passing the done row as the view to reuse for position 3 checks that the test day's
        // title replaces the old one and that the done flag is cleared.
        View recycled = list.getAdapter().getView(3, done, list);
        assertEquals("Test scheduled  (Total reps 9)", title(recycled));
        assertFalse((Boolean) ReflectionHelpers.getField(recycled.findViewById(R.id.card_view), "done"));
    }

    @Test
    public void movedDaysAreSavedOrDiscardedWhenTheSelectionEnds() throws Exception {
        Drive.plan(day("5;1;", 0, 0), day("6;1;", 0, 0), day("7;1;", 0, 0), day("8;1;", 0, 0));
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(1000);
        PlanFragment plan = openPlan(activity);
        Drive.row(plan.getListView(), 2, false);
        // Action item 4 moves the selected day (7;1;) up one place.
        Drive.actionItem(plan, 4);   // up
        ((android.support.v7.view.ActionMode) ReflectionHelpers.getField(plan, "actionMode")).finish();
        AppStart.run(300);
        Drive.press(Drive.dialog(activity, ConfirmDialog.class), R.id.discard);
        assertEquals("[5;1; 0 0, 6;1; 0 0, 7;1; 0 0, 8;1; 0 0]", Drive.rows().toString());
        assertEquals("7;1;", activity.getWorkouts().get(2).toString());

        Drive.row(plan.getListView(), 3, false);
        // Row 3 (8;1;) is moved up and saved, so 8;1; and 7;1; swap places in the database.
        Drive.actionItem(plan, 4);
        ((android.support.v7.view.ActionMode) ReflectionHelpers.getField(plan, "actionMode")).finish();
        AppStart.run(300);
        Drive.press(Drive.dialog(activity, ConfirmDialog.class), R.id.save);
        assertEquals("[5;1; 0 0, 6;1; 0 0, 8;1; 0 0, 7;1; 0 0]", Drive.rows().toString());
    }

    @Test
    public void doneDaysAndScheduledDaysDoNotSwap() throws Exception {
        // Day 0 is done and days 1 and 2 are scheduled.
        Drive.plan(day("5;1;", 1, 0), day("6;1;", 0, 0), day("7;1;", 0, 0));
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(300);
        PlanFragment plan = openPlan(activity);
        Drive.row(plan.getListView(), 2, false);
        Drive.actionItem(plan, 4);
        // The first up moves 7;1; to index 1. The second would swap it with the done day, so it is
        // refused with the cannot_mix_list toast and 7;1; stays at index 1.
        Drive.actionItem(plan, 4);
        assertEquals(activity.getString(R.string.cannot_mix_list), Drive.toast());
        assertEquals("7;1;", activity.getWorkouts().get(1).toString());
    }

    @Test
    public void settingTimeOnADayMakesTheDaysBeforeItDoneAndMovesTheStart() throws Exception {
        Drive.plan(day("5;1;", 0, 0), day("6;1;", 0, 0), day("7;1;", 0, 0));
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(1000);
        PlanFragment plan = openPlan(activity);
        Drive.row(plan.getListView(), 2, false);
        // Action item 6 sets the time on the selected day, and the save in ConfirmTextDialog
        // applies it.
        Drive.actionItem(plan, 6);
        Drive.press(Drive.dialog(activity, ConfirmTextDialog.class), R.id.save);
        // Both days before the chosen one become done (DONE 1), and the chosen day stays not done.
        assertEquals("[5;1; 1 0, 6;1; 1 0, 7;1; 0 0]", Drive.rows().toString());
        long start = Drive.main().getLong("workout_was_done_at", 0);
        // The last-done time is set to about a day ago, allowing a minute for the test's run time.
        assertTrue(Math.abs(System.currentTimeMillis() - DAY - start) < 60000);
    }

    @Test
    public void aLongPressOpensTheDayAsAGuestWorkoutThatIsNotSaved() throws Exception {
        Drive.plan(day("5;1;", 0, 0), day("6;1;", 0, 0));
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(1000);
        PlanFragment plan = openPlan(activity);
        // A long press on row 1 opens that day on the workout screen as a guest workout.
        Drive.row(plan.getListView(), 1, true);
        assertTrue(Drive.shown(activity) instanceof WorkoutFragment);
        assertTrue(((WorkoutFragment) Drive.shown(activity)).isGuest());
        assertEquals("6;1;", activity.getWorkoutSession().toString());
        Drive.tap(activity, "startButton");
        Drive.tap(activity, "startButton");
        Drive.tap(activity, "startButton");
        // After three taps on the surface's start button, the stored rows are unchanged and the
        // done_workouts count is still 0.
        assertEquals("[5;1; 0 0, 6;1; 0 0]", Drive.rows().toString());
        assertEquals(0, Drive.main().getInt("done_workouts", 0));
    }

    @Test
    public void theGeneratorItemOpensTheGeneratorOrTheCoachHelpAndHelpShows() throws Exception {
        Drive.plan(day("5;1;", 0, 0), day("6;1;", 0, 0), day("7;1;", 0, 0));
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(1000);
        openPlan(activity);
        Shadows.shadowOf(activity).clickMenuItem(1);
        // With three scheduled days, menu item 1 starts the generator activity.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainingGeneratorActivity.class.getName(), started.getComponent().getClassName());
        // Menu item 3 shows help in a WebViewDialog.
        Shadows.shadowOf(activity).clickMenuItem(3);
        AppStart.run(300);
        assertNotNull(Drive.dialog(activity, WebViewDialog.class));

        // Drive.plan inserts into the same database, so the second launch sees five days. On that
        // launch menu item 1 starts no activity and shows help instead.
        Drive.plan(day("8;1;", 0, 0), day("9;1;", 0, 0));
        SquatsCoachActivityAutocoachMain again = AppStart.launch(1000);
        openPlan(again);
        Shadows.shadowOf(again).clickMenuItem(1);
        AppStart.run(300);
        assertEquals(null, Shadows.shadowOf(again).getNextStartedActivity());
        assertNotNull(Drive.dialog(again, WebViewDialog.class));
    }
}
