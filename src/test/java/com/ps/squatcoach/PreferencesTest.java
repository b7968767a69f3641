/*
 * Robolectric tests drive the preferences activity opened from the main screen's first menu item,
 * change its settings and check what the rest of the app then reads: static flags of the sound and
 * speech classes, the main window's keep-screen-on flag and stored preference values. open() must
 * run first, since it sets the main field that back() returns to. click() calls a preference's own
 * click listener rather than tapping a view, and ok() presses the positive button of the newest
 * alert dialog. A second test walks export, removal and import of the data through a backup folder
 * on external storage, and a third follows the feedback screen's mail and store buttons.
 */
package com.ps.squatcoach;

import static com.ps.squatcoach.Drive.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.WindowManager;

import com.ps.autocoach.ActivityFeedback;
import com.ps.autocoach.ActivityPreferences;
import com.ps.autocoach.R;
import com.ps.autocoach.WorkoutSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The preferences screen, opened from the main screen's toolbar item. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    /**
     * Set by open() and read by back() and the assertions after it, so each test calls open()
     * before using either.
     */
    SquatsCoachActivityAutocoachMain main;

    /**
     * Launches the main screen, picks its menu item at index 0 and returns the preferences
     * activity that this started.
     */
    ActivityPreferences open() throws Exception {
        main = AppStart.launch(1000);
        Shadows.shadowOf(main).clickMenuItem(0);
        return Drive.open(main, ActivityPreferences.class);
    }

    /**
     * Leaves the preferences screen the way the back key would. The tests check the main screen's
     * state only after this step, once the changed settings are expected to have reached it.
     */
    void back(ActivityPreferences preferences) throws InterruptedException {
        preferences.onBackPressed();
        Drive.giveBack(main, preferences);
    }

    /**
     * Calls the preference's listener directly instead of clicking a view, so a key with no
     * preference or no listener fails with a NullPointerException. The AppStart.run(300) after it
     * comes before any check of the dialog, toast or request that the click produces.
     */
    static void click(ActivityPreferences preferences, String key) throws InterruptedException {
        Preference preference = preferences.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        AppStart.run(300);
    }

    /**
     * Confirms the most recently shown AlertDialog, so it must follow the click that opened the
     * dialog it is meant to confirm.
     */
    static void ok() throws InterruptedException {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.run(300);
    }

    @Test
    public void theSettingsShownChangeWhatTheAppReads() throws Exception {
        ActivityPreferences preferences = open();
        // The sound player keeps the audio service of the context that first made it.
        AudioManager audio = ReflectionHelpers.getStaticField(Class.forName("com.ps.autocoach.SoundPlayer"), "audioManager");
        // Music volume is set to its maximum so that the summary can be expected to read 100%
        // after the volume-up key below.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        // The key event is sent before the summary is read, and the assertion expects the summary
        // to reflect the full volume set above.
        preferences.onKeyUp(android.view.KeyEvent.KEYCODE_VOLUME_UP, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("Volume 100%", preferences.findPreference("ping_sound").getSummary().toString());
        // In this run the debug and achievemint categories are absent from the screen, while the
        // first workout notification entry is present.
        assertNull(preferences.findPreference("debug_category"));
        assertNull(preferences.findPreference("achievemint_category"));
        assertNotNull(preferences.findPreference("workout_notification_1"));

        ((CheckBoxPreference) preferences.findPreference("keep_screen_on")).setChecked(false);
        ((CheckBoxPreference) preferences.findPreference("ping_sound")).setChecked(false);
        ((CheckBoxPreference) preferences.findPreference("speach_sound")).setChecked(true);
        ((CheckBoxPreference) preferences.findPreference("workout_notification")).setChecked(true);
        // The four checkbox changes above are only checked once the main screen is back. By then
        // keep-screen-on must be cleared, the sound player off, speech on and the notification
        // choice stored.
        back(preferences);
        // Masking with FLAG_KEEP_SCREEN_ON gives 0 only when that flag is off on the main window.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Class<?> sound = Class.forName("com.ps.autocoach.SoundPlayer");
        assertEquals(false, ReflectionHelpers.getStaticField(sound, "soundEnabled"));
        assertEquals(true, ReflectionHelpers.getStaticField(Class.forName("com.ps.autocoach.SpeechHelper"), "speechEnabled"));
        assertTrue(Drive.settings().getBoolean("workout_notification", false));
    }

    @Test
    public void exportImportAndRemoveTheData() throws Exception {
        ActivityPreferences preferences = open();
        // With no rows stored, export shows only the empty-database toast.
        click(preferences, "exportData");
        assertEquals(preferences.getString(R.string.database_is_empty), Drive.toast());
        // With nothing stored, import asks for storage first.
        click(preferences, "importData");
        // Import's storage request carries request code 2, while export's later request is
        // answered below with code 1.
        assertEquals(2, Shadows.shadowOf(preferences).getLastRequestedPermission().requestCode);
        click(preferences, "removeData");
        assertEquals(preferences.getString(R.string.remove_data_no_data), Drive.toast());

        // Two days are stored, the first with 1 in its middle field, plus a maximum of 12, so that
        // export has something to write.
        Drive.plan(day("5;1;", 1, 0), day("6;1;8;1;", 0, 0));
        Drive.settings().edit().putString("maximum_pushups", "12").commit();
        click(preferences, "exportData");
        ok();
        // Confirming the export leads to a request for read access to external storage, which has
        // not been granted yet.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, Shadows.shadowOf(preferences).getLastRequestedPermission().requestedPermissions[0]);
        // Both storage permissions are granted in the shadow application, then the result is
        // delivered with request code 1. The toast only has to begin with the exported message,
        // since more text follows it.
        Shadows.shadowOf((Application) Drive.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        preferences.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Drive.toast().startsWith(preferences.getString(R.string.data_exported)));
        // The backup folder must now hold a non-empty user_list file and the exported preferences
        // XML, which import reads back below.
        File backup = new File(android.os.Environment.getExternalStorageDirectory(), "SquatsCoach/backup");
        assertTrue(new File(backup, "user_list").length() > 0);
        assertTrue(new File(backup, "exported_preferences.xml").exists());

        // Removal empties the rows, resets maximum_pushups to "0" and the last workout time to 0,
        // so that import's effect can be told apart.
        click(preferences, "removeData");
        ok();
        assertEquals(0, Drive.rows().size());
        assertEquals("0", Drive.settings().getString("maximum_pushups", ""));
        assertEquals(0, Drive.main().getLong("workout_was_done_at", -1));

        click(preferences, "importData");
        // Import restores both days, the first still marked 1, and the maximum of 12 from the
        // exported preferences.
        assertEquals("[5;1; 1 0, 6;1;8;1; 0 0]", Drive.rows().toString());
        assertEquals("12", Drive.settings().getString("maximum_pushups", ""));
        // Back on the main screen, both restored days are loaded and the workout surface is in its
        // break-day state.
        back(preferences);
        assertEquals(2, main.getWorkouts().size());
        assertEquals(WorkoutSurface.WorkoutState.breakday, Drive.surface(main).getState());
    }

    @Test
    public void feedbackSendsMailAndRatesInTheStore() throws Exception {
        ActivityPreferences preferences = open();
        // The feedback preference starts another activity. Its intent is taken from the shadow and
        // used to build and set up a fresh ActivityFeedback.
        click(preferences, "feedback");
        Intent intent = Shadows.shadowOf(preferences).getNextStartedActivity();
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class, intent).setup().get();

        // The mail button starts a chooser that wraps an ACTION_SEND intent with the support
        // subject and one recipient.
        feedback.findViewById(R.id.fedback_mail_button).performClick();
        Intent chooser = Shadows.shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(feedback.getString(R.string.fedback_support_mail_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The rate button starts the store page for the app's package and stores wasrated as true
        // in the main preferences.
        feedback.findViewById(R.id.fedback_rate_button).performClick();
        assertEquals("market://details?id=com.ps.squatcoach", Shadows.shadowOf(feedback).getNextStartedActivity().getDataString());
        assertTrue(Drive.main().getBoolean("wasrated", false));

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // nothing resolves. A second rate press therefore takes the store-error path and shows its
        // toast.
        Shadows.shadowOf((Application) Drive.app()).checkActivities(true);
        feedback.findViewById(R.id.fedback_rate_button).performClick();
        assertEquals(feedback.getString(R.string.fedback_market_error), Drive.toast());
    }
}
