/*
 * These tests drive the main activity as a user does: its drawer, its menu item 0 into the
 * preferences, and the back key. They use the workout surface's startButton to begin a workout,
 * and the tests expect that running workout to block both screen changes and leaving. Plans are
 * stored before launch so that the surface has a day to start.
 */
package com.ps.squatcoach;

import static com.ps.squatcoach.Drive.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.ps.autocoach.ActivityPreferences;
import com.ps.autocoach.CoachTimer;
import com.ps.autocoach.PlanFragment;
import com.ps.autocoach.R;
import com.ps.autocoach.StatisticsFragment;
import com.ps.autocoach.WorkoutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The drawer, the preferences item and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void drawerSwapsScreensAndRefusesWhileAWorkoutRuns() throws Exception {
        // One not-done day with two sets, so the surface's startButton has a workout to begin.
        Drive.plan(day("5;1;8;1;", 0, 0));
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(1500);
        Drive.drawer(activity, R.id.id_plan_fragment);
        assertTrue(Drive.shown(activity) instanceof PlanFragment);
        Drive.drawer(activity, R.id.id_statistics_fragment);
        assertTrue(Drive.shown(activity) instanceof StatisticsFragment);
        Drive.drawer(activity, R.id.id_workout_fragment);
        assertTrue(Drive.shown(activity) instanceof WorkoutFragment);

        Drive.tap(activity, "startButton");
        // While the workout runs the drawer choice is refused: the workout screen stays and the
        // in-progress toast shows.
        Drive.drawer(activity, R.id.id_plan_fragment);
        assertTrue(Drive.shown(activity) instanceof WorkoutFragment);
        assertEquals(activity.getString(R.string.workout_in_progress), Drive.toast());
    }

    @Test
    public void preferencesOpenAndTheirSettingsApplyOnReturn() throws Exception {
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(1000);
        assertTrue(Shadows.shadowOf(activity).clickMenuItem(0));
        // The settings are written after the preferences screen is started and before it returns,
        // so the main screen must apply them when the result comes back.
        Drive.settings().edit().putBoolean("keep_screen_on", false).putBoolean("debug_time", true)
                .putBoolean("achievemint_enable", true).commit();
        assertTrue(Drive.returnFrom(activity) instanceof ActivityPreferences);
        // keep_screen_on false clears the keep-screen-on window flag.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertTrue(CoachTimer.isDebugMode());
        // Debug mode is held by CoachTimer's static methods, so it is switched off here before it
        // leaks into later tests.
        CoachTimer.setDebugMode(false);
        // Achievements show the banner button, and tapping it keeps the screen.
        Drive.tap(activity, "shopButton");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backReturnsToTheWorkoutScreenThenLeavesOnlyWhenIdle() throws Exception {
        Drive.plan(day("5;1;8;1;", 0, 0));
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(1500);
        Drive.drawer(activity, R.id.id_statistics_fragment);
        // Back from the statistics screen returns to the workout screen instead of leaving.
        activity.onBackPressed();
        AppStart.run(300);
        assertTrue(Drive.shown(activity) instanceof WorkoutFragment);

        Drive.tap(activity, "startButton");
        activity.onBackPressed();
        // With a workout running, back neither leaves nor changes the screen, and the in-progress
        // toast shows.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.workout_in_progress), Drive.toast());

        // After leftButton is tapped, back finishes the activity.
        Drive.tap(activity, "leftButton");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
