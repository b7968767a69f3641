/*
 * Plan list fragment for squats that opens ActivityEditWorkoutNew as its workout editor.
 */
package com.ps.squatcoach;

import android.os.Bundle;

import com.ps.autocoach.PlanFragment;

public class SquatsWorkoutListActivity extends PlanFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This is set before super.onCreate so the editor class is already in place while the base
    // setup runs.
    setEditorClass(ActivityEditWorkoutNew.class);
    super.onCreate(savedInstanceState);
  }
}
