package com.ps.squatcoach;

import android.os.Bundle;

import com.ps.autocoach.ListActivityBase;

public class SquatsWorkoutListActivity extends ListActivityBase {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so the base already has the edit class while it initialises.
    setEditActivityClass(ActivityEditWorkoutNew.class);
    super.onCreate(savedInstanceState);
  }
}
