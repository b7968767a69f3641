/*
 * Training generator screen that installs a SquatsTrainingPlan before the base onCreate runs. The
 * main activity opens it with request code 3.
 */
package com.ps.squatcoach;

import android.os.Bundle;

import com.ps.autocoach.ActivityGenerateNewTraining;

public class TrainingGeneratorActivity extends ActivityGenerateNewTraining {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setGenerator(new SquatsTrainingPlan());
    super.onCreate(savedInstanceState);
  }
}
