/*
 * Activity that runs only the base AppCompatActivity creation and sets no content view.
 */
package com.ps.autocoach;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AddNewWeek extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
