/*
 * Robolectric checks that, with no stored plan, the launcher opens the workout screen under the
 * app's title in its waiting-for-coach state. It also checks that the surface has posted at least
 * one frame through the SurfaceShadow holder, and that the AddNewWeek activity can be built and
 * set up.
 */
package com.ps.squatcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ps.autocoach.R;
import com.ps.autocoach.WorkoutSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsTheWorkoutScreenAndItsTimerRuns() throws Exception {
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(1500);
        assertEquals("title: Squat Coach\nscreen: WorkoutFragment\nworkout screen: waitingForCoach",
                AppStart.screen(activity));
        // The day timer's first tick found no plan and put the screen in waiting-for-coach mode.
        WorkoutSurface surface = activity.findViewById(R.id.workout_surface);
        assertNotNull(SurfaceShadow.frameOf(surface));
        // With no plan, the widget preferences must hold -1 as first_sheduled. The default of 0
        // passed here keeps a missing value from passing by chance.
        assertEquals(-1, activity.getSharedPreferences("widget_preferneces", 0).getInt("first_sheduled", 0));
    }

    @Test
    public void addNewWeekOpens() {
        assertNotNull(org.robolectric.Robolectric.buildActivity(com.ps.autocoach.AddNewWeek.class).setup().get());
    }
}
