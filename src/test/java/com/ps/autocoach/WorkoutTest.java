/*
 * Tests Workout's stored pattern, a flat string of number;number; pairs, one pair per set. It
 * covers parsing the pattern and writing it back, stepping through the sets, moving sets within
 * the day, and the order in which plan days sort.
 */
package com.ps.autocoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A day's sets as the plan stores them, and the order of plan days. */
public class WorkoutTest {
    @Test
    public void setsReadFromAndWriteToTheStoredPattern() {
        // Worked: 5 + 8 + 8 gives 21 reps, and the max index is 1 because the first of the two 8s
        // wins.
        Workout workout = new Workout("5;60;8;90;8;30;", 1, 0, Workout.WorkoutState.sheduled);
        assertEquals(3, workout.getSetCount());
        assertEquals("5;60;8;90;8;30;", workout.toString());
        assertEquals(21, workout.getTotalReps());
        assertEquals(1, workout.getMaxIndex());
        assertEquals(0, new Workout("", 1, 0, Workout.WorkoutState.sheduled).getSetCount());
        // addSet(0, 10) is expected to append the pair 1;10; at the end, not to insert at position
        // 0.
        workout.addSet(0, 10);
        assertEquals("5;60;8;90;8;30;1;10;", workout.toString());
    }

    @Test
    public void advancingPastTheLastSetKeepsTheSetsDone() {
        // Three advances on a two-set day step past the last set; removeRemainingSets must then
        // keep both sets.
        Workout workout = new Workout("5;1;6;1;", 1, 0, Workout.WorkoutState.sheduled);
        for (int step = 0; step < 3; step++) {
            workout.advance();
        }
        workout.removeRemainingSets();
        assertEquals("5;1;6;1;", workout.toString());
    }

    @Test(expected = NumberFormatException.class)
    public void aBrokenPatternIsRefused() {
        // An x where a number belongs makes the constructor throw NumberFormatException.
        new Workout("5;x;", 1, 0, Workout.WorkoutState.sheduled);
    }

    @Test
    public void setsMoveOnlyWithinTheDay() {
        Workout workout = new Workout("5;1;6;1;7;1;", 1, 0, Workout.WorkoutState.sheduled);
        // The first set cannot move up and the last cannot move down; both calls return false and
        // change nothing.
        assertFalse(workout.moveUp(0));
        assertFalse(workout.moveDown(2));
        assertTrue(workout.moveDown(0));
        assertEquals("6;1;5;1;7;1;", workout.toString());
        assertTrue(workout.moveUp(2));
        assertEquals("6;1;7;1;5;1;", workout.toString());
    }

    @Test
    public void daysSortByTheirSavedPlaceUntilANewPlaceIsSaved() {
        Workout first = new Workout("5;1;", 1, 0, Workout.WorkoutState.sheduled);
        Workout second = new Workout("6;1;", 2, 1, Workout.WorkoutState.sheduled);
        // Sorting follows the saved place, not the index just set: before saving, the values given
        // at construction put first ahead of second, and after savePlanIndex the new 0 and 1 put
        // second ahead.
        first.setPlanIndex(1);
        second.setPlanIndex(0);
        List<Workout> days = new ArrayList<>(Arrays.asList(second, first));
        Collections.sort(days);
        assertEquals(Arrays.asList(first, second), days);
        first.savePlanIndex();
        second.savePlanIndex();
        Collections.sort(days);
        assertEquals(Arrays.asList(second, first), days);
    }
}
