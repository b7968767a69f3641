/*
 * Robolectric tests store a plan as rows of set strings with two flags, launch the main screen and
 * drive the workout surface through its named buttons. After each step they check the surface
 * state, the stored rows and the stored preferences. The cases cover a full workout with its rest,
 * a test day that sets a new maximum, editing and stopping sets, a break day that turns into the
 * next workout, and sound settings read at start. They also cover the no-plan state, the menu, and
 * dialogs that are dropped when the activity is recreated.
 */
package com.ps.squatcoach;

import static com.ps.squatcoach.Drive.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.ps.autocoach.ConfirmDialog;
import com.ps.autocoach.ConfirmTextDialog;
import com.ps.autocoach.IntervalPickerDialog;
import com.ps.autocoach.PlanFragment;
import com.ps.autocoach.QuestionDialog;
import com.ps.autocoach.R;
import com.ps.autocoach.TimeDialog;
import com.ps.autocoach.TrainingDialog;
import com.ps.autocoach.WebViewDialog;
import com.ps.autocoach.WorkoutSurface.WorkoutState;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The workout screen, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutScreenTest {
    static WorkoutState state(SquatsCoachActivityAutocoachMain activity) {
        return Drive.surface(activity).getState();
    }

    /**
     * Sets the picker's value directly, without scrolling, before the dialog's own set button is
     * pressed.
     */
    static void pick(android.support.v4.app.DialogFragment dialog, int picker, int value) {
        ((NumberPicker) dialog.getView().findViewById(picker)).setValue(value);
    }

    @Test
    public void theDaysWorkoutRunsWithItsRestToTheEndAndIsStored() throws Exception {
        // The empty middle day is a break, so once the first day is done the screen shows a break
        // day.
        Drive.plan(day("5;1;8;1;", 0, 0), day("", 0, 0), day("6;1;9;1;", 0, 0));
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(1500);
        assertEquals(WorkoutState.ready, state(activity));
        // The first tap moves from ready to waiting, and the second starts the set and then its
        // rest. The first set's rest has ended within the 1500 run.
        Drive.tap(activity, "startButton");
        assertEquals(WorkoutState.isWaiting, state(activity));
        Drive.tap(activity, "startButton");
        assertEquals(WorkoutState.rest, state(activity));
        AppStart.run(1500);
        assertEquals(WorkoutState.isWaiting, state(activity));
        // The volume-down key does what the start button does.
        Drive.surface(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // After the second set the state is finished, and one more tap stores the day.
        assertEquals(WorkoutState.finished, state(activity));
        Drive.tap(activity, "startButton");

        // Only the done day changes: its first flag becomes 1 and done_workouts becomes 1.
        assertEquals(Arrays.asList("5;1;8;1; 1 0", " 0 0", "6;1;9;1; 0 0"), Drive.rows());
        assertEquals(1, Drive.main().getInt("done_workouts", 0));
        assertTrue(Drive.main().getLong("workout_was_done_at", 0) > 0);
        assertEquals(WorkoutState.breakday, state(activity));
        // first_sheduled is 2, the position of the next workout day counting from 0, past the
        // break day.
        assertEquals(2, activity.getSharedPreferences("widget_preferneces", 0).getInt("first_sheduled", -1));

        // Saving the confirm text dialog stores 8, the larger of the day's sets of 5 and 8, as the
        // maximum.
        Drive.press(Drive.dialog(activity, ConfirmTextDialog.class), R.id.save);
        assertEquals("8", Drive.settings().getString("maximum_pushups", "0"));
    }

    @Test
    public void aTestDayAsksForTheRepsOfItsLargestSetAndSetsTheMaximum() throws Exception {
        // A third day value of 1 makes this a test day, which the question dialog after the
        // largest set confirms.
        Drive.plan(day("5;1;8;1;", 0, 1));
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(1500);
        Drive.tap(activity, "startButton");
        Drive.tap(activity, "startButton");
        Drive.tap(activity, "startButton");   // ends the rest early
        Drive.tap(activity, "startButton");   // the largest set is done
        QuestionDialog question = Drive.dialog(activity, QuestionDialog.class);
        assertNotNull(question);
        // The answer of 11 reps is chosen through the interval picker. It replaces the largest
        // set's 8 in the stored row and becomes the maximum once start is tapped after OK.
        question.getView().findViewById(R.id.card_intervals).performClick();
        AppStart.run(300);
        IntervalPickerDialog picker = Drive.dialog(activity, IntervalPickerDialog.class);
        pick(picker, R.id.interval_picker, 11);
        Drive.press(picker, R.id.interval_set);
        Drive.press(question, R.id.ok);
        Drive.tap(activity, "startButton");
        assertEquals("11", Drive.settings().getString("maximum_pushups", "0"));
        // Both flags of the row are 1 once this test day is stored.
        assertEquals(Arrays.asList("5;0;11;1; 1 1"), Drive.rows());
    }

    @Test
    public void arrowsStopAndEditWorkOnTheSets() throws Exception {
        // One day with three sets of 5, 8 and 7 reps.
        Drive.plan(day("5;1;8;1;7;1;", 0, 0));
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(1500);
        // Stopping before any set is done saves nothing and shows a toast instead of the confirm
        // dialog.
        Drive.tap(activity, "stopButton");
        assertEquals(activity.getString(R.string.nothing_to_save), Drive.toast());
        Drive.tap(activity, "rightButton");
        Drive.tap(activity, "rightButton");
        assertEquals(1, activity.getWorkoutSession().getPosition());
        Drive.tap(activity, "leftButton");
        assertEquals(0, activity.getWorkoutSession().getPosition());
        Drive.tap(activity, "rightButton");

        // The edit below changes the second set, so the session is at position 1 when edit is
        // tapped.
        Drive.tap(activity, "editButton");
        TrainingDialog edit = Drive.dialog(activity, TrainingDialog.class);
        edit.getView().findViewById(R.id.card_intervals).performClick();
        AppStart.run(300);
        IntervalPickerDialog reps = Drive.dialog(activity, IntervalPickerDialog.class);
        pick(reps, R.id.interval_picker, 12);
        Drive.press(reps, R.id.interval_set);
        edit.getView().findViewById(R.id.card_round).performClick();
        AppStart.run(300);
        TimeDialog time = Drive.dialog(activity, TimeDialog.class);
        // One minute and 5 seconds give 1*60+5 = 65, which replaces the second set's 1, while 12
        // replaces its 8 reps.
        pick(time, R.id.warmup_minute, 1);
        pick(time, R.id.warmup_seconds, 5);
        Drive.press(time, R.id.warmup_set);
        Drive.press(edit, R.id.training_set);
        assertEquals("5;1;12;65;7;1;", activity.getWorkoutSession().toString());

        Drive.tap(activity, "stopButton");
        // Discarding resets the state to ready and the position to 0. The edited sets remain, as
        // the saved row below shows.
        Drive.press(Drive.dialog(activity, ConfirmDialog.class), R.id.discard);
        assertEquals(WorkoutState.ready, state(activity));
        assertEquals(0, activity.getWorkoutSession().getPosition());

        // Three right taps and a save store only the first two sets, 5;1; and the edited 12;65;,
        // with the day marked done.
        Drive.tap(activity, "rightButton");
        Drive.tap(activity, "rightButton");
        Drive.tap(activity, "rightButton");
        Drive.tap(activity, "stopButton");
        Drive.press(Drive.dialog(activity, ConfirmDialog.class), R.id.save);
        assertEquals(Arrays.asList("5;1;12;65; 1 0"), Drive.rows());
    }

    @Test
    public void aBreakDayCountsDownAndTheNextDayComesEvenAfterVisitingThePlan() throws Exception {
        Drive.plan(day("5;1;", 1, 0), day("", 0, 0), day("6;1;9;1;", 0, 0));
        // workout_was_done_at is placed 7/4 of a day back, plus 10,000 ms.
        long day = 24L * 60 * 60 * 1000;
        // The next workout is due 10 s after the start: the last was done 1.75 days (break and its margin) ago.
        Drive.main().edit().putLong("workout_was_done_at", System.currentTimeMillis() - day * 7 / 4 + 10000).commit();
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(500);
        assertEquals(WorkoutState.breakday, state(activity));
        long remaining = activity.getWorkoutSession().getRemainingMillis();
        // The remaining time must fall between a quarter day and a quarter day plus those 10 s.
        assertTrue(remaining > day / 4 && remaining <= day / 4 + 10000);

        // Switching to the plan and back checks that the break countdown survives leaving the
        // workout fragment.
        Drive.drawer(activity, R.id.id_plan_fragment);
        Drive.drawer(activity, R.id.id_workout_fragment);
        // Polls in 500 ms steps for up to 12 s, just over the 10 s until the workout is due, and
        // stops as soon as the break day ends.
        for (int waited = 0; waited < 12000 && state(activity) == WorkoutState.breakday; waited += 500) {
            AppStart.run(500);
        }
        assertEquals(WorkoutState.ready, state(activity));
        // The next workout is the third day, since the break row between them is skipped.
        assertEquals("6;1;9;1;", activity.getWorkoutSession().toString());
    }

    @Test
    public void soundsAndSpeechFollowThePreferencesFromTheStart() throws Exception {
        // These settings are written before launch, so the static flags must come from them at
        // start-up and not from the preferences screen.
        Drive.settings().edit().putBoolean("ping_sound", false).putBoolean("speach_sound", true).commit();
        AppStart.launch(500);
        assertEquals(false, org.robolectric.util.ReflectionHelpers.getStaticField(Class.forName("com.ps.autocoach.SoundPlayer"), "soundEnabled"));
        assertEquals(true, org.robolectric.util.ReflectionHelpers.getStaticField(Class.forName("com.ps.autocoach.SpeechHelper"), "speechEnabled"));
    }

    @Test
    public void withNoPlanTheScreenWaitsAndItsButtonOpensTheGenerator() throws Exception {
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(1500);
        assertEquals(WorkoutState.waitingForCoach, state(activity));
        // With no plan, the new-plan button starts TrainingGeneratorActivity.
        Drive.tap(activity, "newPlanButton");
        assertEquals(TrainingGeneratorActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMenuHidesControlsKeepingTheChoiceAndShowsHelp() throws Exception {
        Drive.plan(day("5;1;8;1;", 0, 0));
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(1500);
        // Menu item 2 shows help, then menu item 1 hides the controls. After that a right tap
        // leaves the state at ready, and the choice is stored as show_buttons false.
        assertTrue(Shadows.shadowOf(activity).clickMenuItem(2));
        AppStart.run(300);
        assertNotNull(Drive.dialog(activity, WebViewDialog.class));

        assertTrue(Shadows.shadowOf(activity).clickMenuItem(1));
        AppStart.run(300);
        Drive.tap(activity, "rightButton");
        assertEquals(WorkoutState.ready, state(activity));
        Drive.drawer(activity, R.id.id_plan_fragment);
        assertEquals(false, Drive.main().getBoolean("show_buttons", true));
        // Leaving for the plan fragment with nothing started opens no confirm dialog.
        assertNull(Drive.dialog(activity, ConfirmDialog.class));
    }

    @Test
    public void dialogsOpenWhenTheScreenIsRecreatedCloseAndTheScreenGoesOn() throws Exception {
        // The rate prompt's conditions are met, so the recreated screen shows a prompt of its own.
        RatePromptTest.history(3, 3, 1);
        Drive.plan(day("5;1;8;1;", 0, 1), day("6;1;", 0, 0));
        // The controller is kept so that this same activity can be recreated below.
        ActivityController<SquatsCoachActivityAutocoachMain> screen =
                Robolectric.buildActivity(SquatsCoachActivityAutocoachMain.class).setup();
        SquatsCoachActivityAutocoachMain activity = screen.get();
        AppStart.run(1500);
        Drive.drawer(activity, R.id.id_statistics_fragment);
        Shadows.shadowOf(activity).clickMenuItem(1);
        PlanFragment plan = PlanScreenTest.openPlan(activity);
        Drive.row(plan.getListView(), 1, false);
        Drive.actionItem(plan, 6);
        Drive.drawer(activity, R.id.id_workout_fragment);
        Drive.tap(activity, "editButton");
        Drive.dialog(activity, TrainingDialog.class).getView().findViewById(R.id.card_round).performClick();
        // Four start taps reach the largest set of the test day, as in the test-day test, which
        // opens its question dialog.
        for (int tap = 0; tap < 4; tap++) {
            Drive.tap(activity, "startButton");
        }
        Drive.dialog(activity, QuestionDialog.class).getView().findViewById(R.id.card_intervals).performClick();
        Shadows.shadowOf(activity).clickMenuItem(2);
        Drive.tap(activity, "stopButton");
        AppStart.run(300);
        // Nine dialogs, each of the app's kinds, stand over the workout screen.
        assertEquals(10, activity.getSupportFragmentManager().getFragments().size());

        // After recreation only the rate prompt and the workout fragment remain; none of the other
        // dialogs come back.
        screen.recreate();
        AppStart.run(1500);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (android.support.v4.app.Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            shown.add(fragment.getClass().getSimpleName());
        }
        // The rate prompt is the new screen's own.
        assertEquals(Arrays.asList("RateAppDialog", "WorkoutFragment"), shown);
        // The new screen's workout surface is ready again on the stored plan.
        assertEquals(WorkoutState.ready, state(screen.get()));
    }
}
