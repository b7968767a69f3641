/*
 * Checks the plan generator's rules without Android: HeartRateZones.Zone boundaries, midpoints and
 * four levels per zone, the weeks TrainingPlan.generatePlan and generateAltPlan write into a list,
 * and summarizeRange over stored Workouts. week() passes the maximum and an effort value to one of
 * the generators and returns the list it filled.
 */
package com.ps.autocoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules the plan generator rests on: effort zones, the weeks it writes, and the history it reads. */
public class GeneratorRulesTest {
    @Test
    public void effortsFallIntoZonesWithTheirLevels() {
        // 90 is still hard and 91 overreaching, so hard's upper bound includes 90.
        assertEquals(HeartRateZones.Zone.rest, HeartRateZones.Zone.fromValue(29));
        assertEquals(HeartRateZones.Zone.maintaining, HeartRateZones.Zone.fromValue(50));
        assertEquals(HeartRateZones.Zone.improving, HeartRateZones.Zone.fromValue(75));
        assertEquals(HeartRateZones.Zone.hard, HeartRateZones.Zone.fromValue(90));
        assertEquals(HeartRateZones.Zone.overreaching, HeartRateZones.Zone.fromValue(91));
        assertEquals(62, HeartRateZones.Zone.improving.midpoint());
        // Each zone's four levels are joined in values() order, so the expected string also fixes
        // the order of the five zones.
        StringBuilder levels = new StringBuilder();
        for (HeartRateZones.Zone zone : HeartRateZones.Zone.values()) {
            levels.append(zone.getRecoveryLevel()).append(zone.getAerobicLevel())
                    .append(zone.getAnaerobicLevel()).append(zone.getPowerLevel()).append(' ');
        }
        assertEquals("0000 0011 0121 1221 2332 ", levels.toString());
    }

    static ArrayList<Workout> week(boolean test, int maximum, int effort) {
        ArrayList<Workout> days = new ArrayList<>();
        if (test) {
            // The list goes in empty and the call fills it; the 0 and false arguments are the same
            // in both branches.
            new TrainingPlan().generateAltPlan(days, maximum, 0, false, effort);
        } else {
            new TrainingPlan().generatePlan(days, maximum, 0, false, effort);
        }
        return days;
    }

    @Test
    public void everyZoneGivesAWeekOfTrainingWithinTheMaximum() {
        for (int maximum : new int[]{20, 60}) {
            for (HeartRateZones.Zone zone : HeartRateZones.Zone.values()) {
                // Each zone's midpoint is the effort, for a small and a large maximum. Every day
                // must be standard and stay within the maximum, and at least one of the seven must
                // have sets.
                ArrayList<Workout> days = week(false, maximum, zone.midpoint());
                assertEquals(7, days.size());
                int training = 0;
                for (Workout day : days) {
                    if (day.getSetCount() > 0) training++;
                    assertTrue(day.toString(), day.getPeakReps() <= maximum);
                    assertEquals(Workout.WorkoutType.standard, day.getType());
                }
                assertTrue(zone + " " + maximum, training >= 1);
            }
        }
    }

    @Test
    public void aTestWeekHoldsOneTestDayReachingTheMaximum() {
        for (int maximum : new int[]{20, 60}) {
            // 62 is improving's midpoint, as asserted above.
            ArrayList<Workout> days = week(true, maximum, 62);
            assertEquals(7, days.size());
            int tests = 0;
            for (Workout day : days) {
                if (day.getType() == Workout.WorkoutType.test) {
                    tests++;
                    assertEquals(maximum, day.getPeakReps());
                    // The second set climbs from the first towards the maximum.
                    assertTrue(day.toString(), day.getSet(1).reps > day.getSet(0).reps && day.getSet(1).reps < maximum);
                }
            }
            // Exactly one test day per week, for both maxima.
            assertEquals(1, tests);
        }
    }

    @Test
    public void aRangeSummaryCountsTheDaysWithSetsFromItsStartUpToItsEnd() {
        // Three done days, the middle one with no sets, so it never adds to count.
        ArrayList<Workout> days = new ArrayList<>(Arrays.asList(
                new Workout("10;100;10;100;", 1, 0, Workout.WorkoutState.done),
                new Workout("", 2, 1, Workout.WorkoutState.done),
                new Workout("20;100;5;100;", 3, 2, Workout.WorkoutState.done)));
        TrainingPlan plan = new TrainingPlan();
        // The range -5 to 3 takes in both days with sets, 0 to 2 only the first, and 4 to 9 none.
        TrainingPlan.PlanSummary all = plan.summarizeRange(days, -5, 3, 10);
        assertEquals(2, all.count, 0);
        assertEquals(3, all.totalQuantity, 0.001);
        TrainingPlan.PlanSummary first = plan.summarizeRange(days, 0, 2, 10);
        assertEquals(1, first.count, 0);
        assertEquals(1, first.totalQuantity, 0.001);
        assertEquals(0, plan.summarizeRange(days, 4, 9, 10).count, 0);
    }
}
