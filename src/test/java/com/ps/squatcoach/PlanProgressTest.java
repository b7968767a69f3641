package com.ps.squatcoach;

import static com.ps.squatcoach.Drive.day;
import static org.junit.Assert.assertEquals;

import com.ps.autocoach.Workout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** How the main screen reads the plan: DONE codes, the last done and next day, and the days passed since. */
@RunWith(RobolectricTestRunner.class)
public class PlanProgressTest {
    static final long DAY = 24L * 60 * 60 * 1000;

    static String states(SquatsCoachActivityAutocoachMain activity) {
        List<String> states = new ArrayList<>();
        for (Workout workout : activity.getWorkouts()) {
            states.add(workout.getState() + (workout.getOverdays() > 0 ? "+" + workout.getOverdays() : "")
                    + (workout.getType() == Workout.WorkoutType.test ? " test" : ""));
        }
        return states.toString();
    }

    static SquatsCoachActivityAutocoachMain launchDoneDaysAgo(double days) throws Exception {
        Drive.plan(day("5;1;", 1, 0), day("", 0, 0), day("", 0, 0), day("6;1;", 0, 1), day("7;1;", 0, 0));
        Drive.main().edit().putLong("workout_was_done_at", System.currentTimeMillis() - (long) (days * DAY)).commit();
        return AppStart.launch(300);
    }

    @Test
    public void theDaysPassedSinceTheLastWorkoutAreDoneAndTheLastOfThemIsCurrent() throws Exception {
        SquatsCoachActivityAutocoachMain activity = launchDoneDaysAgo(1.5);
        assertEquals("[done, current, sheduled, sheduled test, sheduled]", states(activity));
    }

    @Test
    public void daysPassedBeyondTheNextWorkoutAreCountedAsItsOverdueDays() throws Exception {
        SquatsCoachActivityAutocoachMain activity = launchDoneDaysAgo(5.5);
        // The due workout is shown again from its start, two days late.
        assertEquals("[done, done, done, sheduled+2 test, sheduled]", states(activity));
        assertEquals(2, activity.getWorkoutSession().getOverdays());
    }

    @Test
    public void doneCodesReadBackAsTheirStates() throws Exception {
        Drive.plan(day("5;1;", 1, 0), day("7;1;", 0, 0), day("6;1;", 2, 0), day("", 1, 1));
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(300);
        // 2 is a time point; a stored done day without sets is read as scheduled, and loses its test type.
        assertEquals("[currentBreak, sheduled, timePoint, sheduled]", states(activity));
        assertEquals("[5;1; 1 0, 7;1; 0 0, 6;1; 2 0,  1 1]", Drive.rows().toString());
    }
}
