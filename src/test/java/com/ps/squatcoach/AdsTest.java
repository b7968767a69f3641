/*
 * Drives the main screen through a finished workout when no interstitial loads. It checks that the
 * result is stored at once and that the menu's first item returns straight to the workout screen,
 * in its break-day state.
 */
package com.ps.squatcoach;

import static com.ps.squatcoach.Drive.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ps.autocoach.WorkoutFragment;
import com.ps.autocoach.WorkoutSurface.WorkoutState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** With no interstitial to show (the ads stand-in loads none), the app goes on at once. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void aFinishedWorkoutIsStoredAtOnceAndReturnsGoOn() throws Exception {
        // Two plan days; three taps on startButton finish the one-set first day, and its row's
        // middle value turns from 0 to 1.
        Drive.plan(day("5;1;", 0, 0), day("6;1;", 0, 0));
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(1500);
        Drive.tap(activity, "startButton");
        Drive.tap(activity, "startButton");
        Drive.tap(activity, "startButton");
        assertEquals("[5;1; 1 0, 6;1; 0 0]", Drive.rows().toString());

        // Menu item 0, then the return to the activity; the rows are checked again to show nothing
        // more was written.
        Shadows.shadowOf(activity).clickMenuItem(0);
        Drive.returnFrom(activity);
        assertTrue(Drive.shown(activity) instanceof WorkoutFragment);
        assertEquals(WorkoutState.breakday, Drive.surface(activity).getState());
        assertEquals("[5;1; 1 0, 6;1; 0 0]", Drive.rows().toString());
    }
}
