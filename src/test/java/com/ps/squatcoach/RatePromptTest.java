/*
 * Robolectric tests write a usage history into the main preferences, launch the main screen and
 * look for the rate dialog. history() fixes the launch count, the time since the first launch, a
 * not_today time two days back and the number of done workouts. The tests vary one condition at a
 * time to show that each keeps the prompt away, and they check what the rate, later and no-thanks
 * buttons store.
 */
package com.ps.squatcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ps.autocoach.R;
import com.ps.autocoach.RateAppDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The rate prompt on the main screen's start, and the conditions it waits for. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    /** A user who has launched the app before, days ago, and done workouts. */
    static void history(long launches, double daysSinceFirst, int doneWorkouts) {
        // All four values are written in one commit, so calling history again replaces the earlier
        // case entirely. With daysSinceFirst 1.5 the first launch lies 129,600,000 ms back, and
        // the cast drops any fraction of a millisecond.
        long now = System.currentTimeMillis();
        Drive.main().edit().putLong("launch_count", launches).putLong("date_firstlaunch", now - (long) (daysSinceFirst * DAY))
                .putLong("not_today", now - 2 * DAY).putInt("done_workouts", doneWorkouts).commit();
    }

    /**
     * Each call launches a new main screen and returns its RateAppDialog, or null when none is
     * shown, which the assertNull checks rely on.
     */
    static RateAppDialog prompt() throws Exception {
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(300);
        return Drive.dialog(activity, RateAppDialog.class);
    }

    @Test
    public void rateOpensTheStoreAndStopsThePrompt() throws Exception {
        history(3, 3, 1);
        RateAppDialog prompt = prompt();
        // The store intent is read from the application shadow. dontshowagain being true is what
        // the final assertion expects to keep a further launch from prompting.
        Drive.press(prompt, R.id.rate_apps);
        assertEquals("market://details?id=com.ps.squatcoach",
                Shadows.shadowOf((android.app.Application) Drive.app()).getNextStartedActivity().getDataString());
        assertTrue(Drive.main().getBoolean("dontshowagain", false));
        assertNull(prompt());
    }

    @Test
    public void laterOnlyClosesItAndNoThanksStopsIt() throws Exception {
        history(3, 3, 1);
        // Later must leave dontshowagain false so that the second launch prompts again and can be
        // answered with no thanks.
        Drive.press(prompt(), R.id.remind_me_later);
        assertFalse(Drive.main().getBoolean("dontshowagain", false));
        Drive.press(prompt(), R.id.no_thanks);
        assertTrue(Drive.main().getBoolean("dontshowagain", false));
        assertNull(prompt());
    }

    @Test
    public void itWaitsForLaunchesDaysAWorkoutAndANetwork() throws Exception {
        // No launches, 1.5 days, no done workouts and no active network each keep the prompt away.
        // Three launches, three days and one workout on Wi-Fi show it, so each threshold lies
        // between the values tried.
        history(0, 3, 1);
        assertNull(prompt());
        history(3, 1.5, 1);
        assertNull(prompt());
        history(3, 3, 0);
        assertNull(prompt());
        history(3, 3, 1);
        ConnectivityManager connectivity = (ConnectivityManager) Drive.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(prompt());
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        assertNotNull(prompt());
    }
}
