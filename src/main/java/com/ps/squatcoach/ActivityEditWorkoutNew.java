/*
 * Workout editor for the squat app; it only passes onCreate to ActivityEditWorkout.
 */
package com.ps.squatcoach;

import android.os.Bundle;

import com.ps.autocoach.ActivityEditWorkout;

public class ActivityEditWorkoutNew extends ActivityEditWorkout {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
