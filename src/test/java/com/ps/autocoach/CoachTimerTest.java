/*
 * Pins down CoachTimer's rules without Android: calculateElapsedDays, and the state updateState
 * picks together with the listener calls it makes on the way. state() builds a timer whose
 * listener logs pending, notified and rest, sets the level and flag, and puts the start a
 * fractional number of days back. It then runs one update and reports solveState and the remaining
 * time in days, rounded to two places.
 */
package com.ps.autocoach;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The day timer's rules: elapsed days, and the states a break of some days goes through. */
public class CoachTimerTest {
    static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void elapsedDaysCountFromTheStartAndAFlagAddsADay() {
        long now = System.currentTimeMillis();
        // Worked: a start in the future counts 0, any time just before now counts 1, and a day and
        // a second back counts 2; with the flag, half a day back counts 0 and a day and a half
        // back counts 1.
        assertEquals(0, CoachTimer.calculateElapsedDays(now + 1000, false));
        assertEquals(1, CoachTimer.calculateElapsedDays(now - 1000, false));
        assertEquals(2, CoachTimer.calculateElapsedDays(now - DAY - 1000, false));
        assertEquals(0, CoachTimer.calculateElapsedDays(now - DAY / 2, true));
        assertEquals(1, CoachTimer.calculateElapsedDays(now - DAY * 3 / 2, true));
    }

    /** Runs the timer's state machine once for a start the given number of days ago. */
    static String state(int level, boolean flagged, double daysAgo, List<String> calls) {
        CoachTimer timer = new CoachTimer(new CoachTimer.TimerListener() {
            public void onPending() { calls.add("pending"); }
            public void onBlockChanged(int dayCount) { }
            public void onNotified(boolean weAreBehind) { calls.add("notified " + weAreBehind); }
            public void onRest() { calls.add("rest"); }
        });
        timer.setLevel(level, flagged);
        timer.setStartTime(System.currentTimeMillis() - (long) (daysAgo * DAY));
        timer.updateState(true);
        // Remaining millis are divided by DAY, times 100, rounded and divided by 100.0, so half a
        // day prints 0.5 and a remainder past zero prints negative, as -0.2.
        return timer.solveState + " " + Math.round(timer.getRemainingMillis() / (double) DAY * 100) / 100.0;
    }

    @Test
    public void aBreakCountsDownThenTheWorkoutIsDueThenOverdue() {
        List<String> calls = new ArrayList<>();
        // Level 2, unflagged: after one day a day is left and the timer rests; at 2.5 days it is
        // sheduled with half a day left and notifies once; at 3.5 days the same state and
        // remainder come back, with only pending called.
        assertEquals("to_next 1.0", state(2, false, 1, calls));
        assertEquals("[rest]", calls.toString());
        calls.clear();
        assertEquals("sheduled 0.5", state(2, false, 2.5, calls));
        assertEquals("[pending, notified false]", calls.toString());
        calls.clear();
        assertEquals("sheduled 0.5", state(2, false, 3.5, calls));
        assertEquals("[pending]", calls.toString());
    }

    @Test
    public void afterAWorkoutTheNextIsAnnouncedEarlyThenDue() {
        List<String> calls = new ArrayList<>();
        // Flagged: at 2.5 days half a day is left; at 2.8 days the state is sheduled_before with
        // the remainder already negative and notifies with true; at 3.5 days it is sheduled and
        // notifies with false.
        assertEquals("to_next 0.5", state(2, true, 2.5, calls));
        calls.clear();
        assertEquals("sheduled_before -0.2", state(2, true, 2.8, calls));
        assertEquals("[pending, notified true]", calls.toString());
        calls.clear();
        assertEquals("sheduled 0.5", state(2, true, 3.5, calls));
        assertEquals("[pending, notified false]", calls.toString());
    }
}
