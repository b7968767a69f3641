package com.ps.squatcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;

import com.ps.autocoach.R;
import com.ps.autocoach.WorkoutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsWorkoutScreen() {
        SquatsCoachActivityAutocoachMain activity =
                Robolectric.buildActivity(SquatsCoachActivityAutocoachMain.class).setup().get();
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name_short), toolbar.getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof WorkoutFragment);
    }
}
