/*
 * Settings screen built from a preference XML resource that also backs up, restores and clears the
 * workout record database. Export copies the database file and an "exported_preferences" file with
 * the maximum pushups count into a backup folder on external storage. Import copies them back.
 * Clear deletes every record and resets the stored maximum and the workout timestamp. Each data
 * action first checks storage permission, asks for it if needed, and resumes in
 * onRequestPermissionsResult. The preferencesChanged flag records a successful import or clear and
 * is handed back to the caller in onBackPressed, while volume changes refresh the ping sound
 * summary.
 */
package com.ps.autocoach;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;

public class ActivityPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Set by updateStorageState from the current external storage state; MEDIA_MOUNTED makes both
     * flags true, and read-only mounting makes only storageReadable true.
     */
    boolean storageReadable = false;
    boolean storageWritable = false;
    String message = "";
    String exportSuccessMessage = "";
    String importSuccessMessage = "";
    /**
     * Holds this activity and is assigned in onCreate; countRecords, readDatabasePath and the
     * toasts depend on it, so none of them may run before onCreate.
     */
    Context context;
    Preference importDataPreference;
    Preference exportDataPreference;
    Preference removeDataPreference;
    Preference pingSoundPreference;
    Preference speechSoundPreference;
    Preference debugTimePreference;
    Preference workoutNotificationPreference;
    Preference workoutNotification1Preference;
    Preference feedbackPreference;
    Preference achievementEnablePreference;
    Preference achievementResetPreference;
    PreferenceCategory debugCategory;
    PreferenceCategory notificationCategory;
    PreferenceCategory achievementCategory;
    /**
     * Becomes true after a successful import or clear; onBackPressed then adds the
     * "preferences_state_changed" extra to the result.
     */
    boolean preferencesChanged = false;
    SoundPlayer soundPlayer;
    /**
     * Set to zero fraction digits in onCreate, so the volume summary shows a whole percentage.
     */
    NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * Copies input to output through 2048-byte buffered wrappers until read returns -1, then
     * flushes and closes both streams even on failure, ignoring close errors. It returns the bytes
     * copied, so a 5000-byte file returns 5000; count is an int and wraps past 2147483647 bytes.
     * Callers hand over ownership of both streams.
     */
    public static int copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[2048];

        BufferedInputStream in  = new BufferedInputStream(input, buffer.length);
        BufferedOutputStream out = new BufferedOutputStream(output, buffer.length);

        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            // Flushing explicitly lets a write error escape as an exception, where the silent
            // close below would swallow it.
            out.flush();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
            }
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return count;
    }

    /**
     * Copies the SharedPreferences XML for the given name from the app's shared_prefs folder,
     * reached from getFilesDir through "..", into the backup folder as name.xml. It does nothing
     * if the source file is missing or no backup folder exists, and any copy failure is ignored.
     */
    private void backupPreferences(String file){
        String backupPath = getBackupDirectory();
        File sharedPrefs = new File(getFilesDir(), "../shared_prefs" + File.separator + file + ".xml");
        if (sharedPrefs.exists() && backupPath != null) {
            try {
                File backup = new File(backupPath, file + ".xml");
                InputStream in = new FileInputStream(sharedPrefs);
                OutputStream out = new FileOutputStream(backup);
                copyStream(in, out);
            } catch (Exception e) {

            }
        }
    }
    /**
     * Overwrites the app's shared_prefs XML for the given name with its backup copy; failures are
     * ignored.
     */
    private void restorePreferences(String file){
        String backupPath = getBackupDirectory();
        File sharedPrefs = new File(getFilesDir(), "../shared_prefs" + File.separator + file + ".xml");

        if (backupPath != null) {
            try {
                File backup = new File(backupPath, file + ".xml");
                // The input is opened first, so a missing backup throws before the output stream
                // truncates the existing preferences file, leaving it as it was.
                InputStream in = new FileInputStream(backup);
                OutputStream out = new FileOutputStream(sharedPrefs);
                copyStream(in, out);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds external-storage-root/<exercise name>/backup and creates the folders when absent. It
     * returns the path with a trailing separator, or null only when mkdirs fails. Every import,
     * export and onCreate calls it, so the folder is created as a side effect.
     */
    private String getBackupDirectory(){
        String dir;
        boolean success = true;
        updateStorageState();
        // The path depends on ActivityAutocoachMain.getExerciseName(), so a different name yields
        // a different backup folder.
        dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ActivityAutocoachMain.getExerciseName() + File.separator + "backup";
        File f = new File(dir + File.separator );
        // if the directory doesn't exists create it
        if (!f.exists())
            success = f.mkdirs();
        if (success) {
            return dir + File.separator;
        } else {
            return null;
        }
    }

    /**
     * Maps the external storage state to the two flags; any state other than mounted or mounted
     * read-only clears both.
     */
    private void updateStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            storageReadable = storageWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            storageReadable = true;
            storageWritable = false;
        } else {
            storageWritable = storageReadable = false;
        }
    }

    /**
     * Runs loadMaximumPushups first, even when the backup directory turns out to be unavailable.
     * The database file is then overwritten from the user_list backup. Returns false when there is
     * no backup directory, no user_list backup, or the copy fails.
     */
    private boolean importData(){
        loadMaximumPushups();
        // The path is read from the DAO, so the file overwritten is the one UserListDao opens.
        String databasePath = readDatabasePath();
        String backupPath = getBackupDirectory();
        if (backupPath == null){
            Toast.makeText(this.context, context.getString(R.string.sdcard_not_mounted), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // "user_list" is the name exportData writes the database under, so import and export
            // must use the same name.
            File oldDB = new File(backupPath, "user_list");
            if  (oldDB.exists()) {
                try {
                    File newDB = new File(databasePath);
                    InputStream in = new FileInputStream(oldDB);
                    OutputStream out = new FileOutputStream(newDB);

                    copyStream(in, out);
                } catch (Exception e) {
                    Toast.makeText(this.context, context.getString(R.string.sdcard_not_mounted), Toast.LENGTH_SHORT).show();
                    return false;
                }
               // Success is reported only after copyStream returned without an exception.
               Toast.makeText(this.context, importSuccessMessage, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(this.context, getString(R.string.no_data_to_import), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the DAO only to ask for its database file path, then closes it again.
     */
    private String readDatabasePath(){
        UserListDao db = new UserListDao(context);
        db.open();
        String path = db.getDatabasePath();
        db.close();
        return path;
    }

    /**
     * Returns the row count from queryAll, or 0 when anything throws, so the click listeners treat
     * an unreadable database like an empty one.
     */
    private int countRecords(){
        int count = 0;
        Cursor c;
        try {
            UserListDao db = new UserListDao(context);
            db.open();
            c = db.queryAll();
            count = c.getCount();
            c.close();
            db.close();
        } catch(Exception e){}
        return count;
    }

    /**
     * Order matters here. The maximum is written into exported_preferences and committed first,
     * then that file is copied to the backup folder, then the database file is copied over
     * backup/user_list. Returns false with a toast when the backup folder cannot be made or the
     * copy throws.
     */
    private boolean exportData(){
        // Save maximum pushups count to file
        saveMaximumPushupsToExport();
        // Backup preferences
        backupPreferences("exported_preferences");
        String databasePath = readDatabasePath();
        String backupPath = getBackupDirectory();
        if (backupPath == null) {
            Toast.makeText(this.context, context.getString(R.string.sdcard_not_mounted), Toast.LENGTH_SHORT).show();
            return false;
        }
        File oldDB = new File(backupPath, "user_list");
        if (!oldDB.exists()) {
            try {
                oldDB.createNewFile();
            } catch(IOException e){}
        }
        try{
            // Copies the live database over the backup, replacing any earlier export.
            File newDB = new File(databasePath);
            InputStream in = new FileInputStream(newDB);
            OutputStream out = new FileOutputStream(oldDB);
            copyStream(in, out);
        } catch(Exception e){
            Toast.makeText(this.context, context.getString(R.string.sdcard_not_mounted), Toast.LENGTH_SHORT).show();
            return false;
        }
        Toast.makeText(this.context, exportSuccessMessage, Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * The default preferences store the maximum as a string. A missing key gives "0", and text
     * that does not parse also yields 0: "12" returns 12, "abc" returns 0.
     */
    private int getMaximumPushups() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Integer count = 0;
        try {
            count = Integer.parseInt(sharedPreferences.getString("maximum_pushups", "0"));
        } catch (Exception e) {

        }
        return count;
    }

    /**
     * Copies the maximum into exported_preferences as an int, so the file that exportData backs up
     * carries it.
     */
    private void saveMaximumPushupsToExport(){
        SharedPreferences preferences = getSharedPreferences("exported_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int count = getMaximumPushups();
        editor.putInt("maximum_pushups", count);
        // commit writes synchronously, so the XML is on disk before backupPreferences copies it.
        editor.commit();
    }

    /**
     * Restores exported_preferences from the backup and reads the int maximum, which is 0 if
     * absent. It then writes that value back into the default preferences as a string, the form
     * getMaximumPushups parses.
     */
    private void loadMaximumPushups(){
        restorePreferences("exported_preferences");
        // MODE_MULTI_PROCESS reloads the file just restored, where a cached copy would be read.
        SharedPreferences preferences = getSharedPreferences("exported_preferences", Context.MODE_MULTI_PROCESS);
        Integer count = preferences.getInt("maximum_pushups", 0);
        // write to main preferences
        SharedPreferences mainPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor mainEditor = mainPreferences.edit();
        mainEditor.putString("maximum_pushups", count.toString());
        mainEditor.commit();
    }

    /**
     * Deletes rows one by one by their "_id" column and skips rows whose delete throws. Returns
     * false without resetting anything when the table is empty. Otherwise it resets the workout
     * timestamp and maximum and returns true, which an exception caught by the outer catch also
     * leads to.
     */
    private boolean clearDatabase(){
        UserListDao db = new UserListDao(context);
        try {
            db.open();
            Cursor cursor = db.queryAll();
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    try {
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        db.deleteById(id);
                    } catch (Exception e) {
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                return false;
            }
            db.close();
        } catch (Exception e) {}
        resetWorkoutTimestamp();
        resetMaximumPushups();
        return true;
    }

    /**
     * Shows the player's volume as a whole percent, so 0.42 becomes "42%". It needs soundPlayer
     * and pingSoundPreference from onCreate.
     */
    private void updateVolumeSummary() {
        Float currentVolume = soundPlayer.getVolume();
        pingSoundPreference.setSummary(getString(R.string.volume_info) + " "+numberFormat.format(currentVolume*100)+"%");
        if (getPreferenceScreen().getSharedPreferences().getString("skinsList", "0") == null) {
        }
    }

    Preference.OnPreferenceClickListener feedbackClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            openFeedback();
            // Returning false leaves the click to the preference's default handling after the
            // feedback screen is started.
            return false;
        }
    };

    // Open feedback activity
    private void openFeedback(){
        Intent i = new Intent(this, ActivityFeedback.class);
        // This request code belongs to activity results, apart from the permission request codes
        // used for import and export.
        startActivityForResult(i, 2);
    }

    private AppCompatDelegate delegate;

    // Activity support functions
    private AppCompatDelegate getDelegate() {
        // Created lazily on first use and reused, so getActionBarCompat always talks to the same
        // delegate; the null argument passes no AppCompatCallback.
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    public ActionBar getActionBarCompat() {
        return getDelegate().getSupportActionBar();
    }

    /**
     * Confirms an import that would replace existing records; OK goes through the permission check
     * before importing.
     */
    public void showImportDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.data_import_dialog)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                importDataWithPermission();
                                dialog.cancel();
                            }
                        }
                )
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * On OK, clearDatabase runs, and a true result marks preferences as changed for the caller.
     */
    public void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.data_clear_dialog)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(true)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (clearDatabase()) {
                                    preferencesChanged = true;
                                }
                                dialog.cancel();
                            }
                        }
                )
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Zeroes "workout_was_done_at" in the "main_preferences" file, which is separate from the
     * default preferences that hold the maximum.
     */
    public void resetWorkoutTimestamp(){
        SharedPreferences pref = getSharedPreferences("main_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("workout_was_done_at", 0L);
        editor.commit();
    }

    public void resetMaximumPushups(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("maximum_pushups", "0");
        editor.commit();
    }

    /**
     * Confirms an export; OK runs exportDataWithPermission.
     */
    public void showExportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.data_export_dialog)
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(true)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                exportDataWithPermission();
                                dialog.cancel();
                            }
                        }
                )
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * With both storage permissions it imports at once and, on success, marks the change and
     * refreshes the volume summary. Without them it asks for both under request code 2, and
     * onRequestPermissionsResult then continues the import.
     */
    private void importDataWithPermission(){
        if (hasStoragePermission()) {
            boolean importResult = importData();
            if (importResult) {
                preferencesChanged = true;
                updateVolumeSummary();
            }
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        }
    }

    /**
     * Follows the import path's pattern with request code 1; exportData reports its own outcome by
     * toast.
     */
    private void exportDataWithPermission(){
        if (hasStoragePermission()){
            exportData();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    /**
     * True only when read and write external storage are both granted.
     */
    public boolean hasStoragePermission(){
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns the launching intent as the result, always with RESULT_OK, then finishes. The intent
     * gets "preferences_state_changed" only when preferencesChanged is set.
     */
    public void onBackPressed(){
        Intent intent = getIntent();
        if (preferencesChanged) {
            intent.putExtra("preferences_state_changed", true);
        }
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Volume keys on this screen change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Get sound controller
        soundPlayer = SoundPlayer.getInstance(this);
        // Apply skin
        ThemeColors themeColors = ThemeColors.getInstance(this);
        themeColors.applyStatusBarPreference(this);
        // The action bar comes from the lazily created AppCompatDelegate, since PreferenceActivity
        // has no support action bar of its own.
        themeColors.styleActionBar(getActionBarCompat(), this);


        // Get context
        context = this;

        // Get resources
        exportSuccessMessage = getString(R.string.data_exported) + "  ";
        // Both messages are read once here and shown by exportData and importData.
        importSuccessMessage = getString(R.string.data_imported) + "  ";


        // Add preferences
        addPreferencesFromResource(R.layout.preference);

        // These keys must match those in the preference resource; findPreference returns null for
        // an unknown key, and the setter calls that follow would then throw.
        importDataPreference = findPreference("importData");
        speechSoundPreference = findPreference("speach_sound");
        feedbackPreference = findPreference("feedback");
        feedbackPreference.setOnPreferenceClickListener(feedbackClickListener);
        importDataPreference.setOnPreferenceClickListener(importClickListener);

        exportDataPreference = findPreference("exportData");
        exportDataPreference.setOnPreferenceClickListener(exportClickListener);
        // The summary shows the backup folder path; calling getBackupDirectory here also creates
        // the folder if absent.
        String backupDirectory = getBackupDirectory();
        if (backupDirectory != null) {
            exportDataPreference.setSummary("(" + backupDirectory + ")");
        }

        pingSoundPreference = findPreference("ping_sound");
        // Must be set before onResume first calls updateVolumeSummary.
        numberFormat.setMaximumFractionDigits(0);

        removeDataPreference = findPreference("removeData");
        removeDataPreference.setOnPreferenceClickListener(removeDataClickListener);

        debugCategory = (PreferenceCategory) findPreference("debug_category");
        debugTimePreference = findPreference("debug_time");
        // The debug category is always removed from the screen, together with its time preference.
        debugCategory.removePreference(debugTimePreference);
        getPreferenceScreen().removePreference(debugCategory);

        notificationCategory = (PreferenceCategory) findPreference("notification_category");
        workoutNotificationPreference = findPreference("workout_notification");
        workoutNotification1Preference = findPreference("workout_notification_1");
        // Test builds hide the notification settings.
        if (ActivityAutocoachMain.isTestBuild()) {
            notificationCategory.removePreference(workoutNotificationPreference);
            notificationCategory.removePreference(workoutNotification1Preference);
            getPreferenceScreen().removePreference(notificationCategory);
        }

        achievementCategory = (PreferenceCategory) findPreference("achievemint_category");
        achievementEnablePreference = findPreference("achievemint_enable");
        achievementResetPreference = findPreference("achievemint_reset");
        // When ads are shown, the achievement settings are removed.
        if (ActivityAutocoachMain.shouldShowAds()) {
            achievementCategory.removePreference(achievementEnablePreference);
            achievementCategory.removePreference(achievementResetPreference);
            getPreferenceScreen().removePreference(achievementCategory);
        }

        getActionBarCompat().setDisplayHomeAsUpEnabled(true);
        getActionBarCompat().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        boolean result = super.onKeyDown(keycode, e);
        // Both volume keys refresh the summary; the base class's result is returned unchanged.
        switch(keycode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                updateVolumeSummary();
            case KeyEvent.KEYCODE_VOLUME_UP:
                updateVolumeSummary();
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keycode, KeyEvent e) {
        boolean result = super.onKeyUp(keycode, e);
        // Releasing either volume key refreshes the summary again.
        switch(keycode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                updateVolumeSummary();
            case KeyEvent.KEYCODE_VOLUME_UP:
                updateVolumeSummary();
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like Back, so the caller gets the same result and extra.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Stop listening for preference changes while paused
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 resumes an export and code 2 an import, each only when the first grant result is
        // PERMISSION_GRANTED. An empty result array, as when the request is interrupted, does
        // nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    exportData();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    boolean importResult = importData();
                    if (importResult){
                        preferencesChanged = true;
                        updateVolumeSummary();
                    }
                }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Listen for preference changes while visible
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // Refreshes the summary on return, since the volume may have changed while the screen was
        // hidden.
        updateVolumeSummary();
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change to any preference key refreshes the summary, not only volume keys.
        updateVolumeSummary();
    }

    /**
     * With existing records, import first asks for confirmation, since the copy replaces the
     * database. Without records it requests permission if needed or imports straight away, then
     * reapplies the restored maximum.
     */
    Preference.OnPreferenceClickListener importClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // countRecords returns 0 on an error, which sends this click to the no-records branch.
            if (countRecords() > 0) {
                showImportDialog();
            } else if (!hasStoragePermission()) {
                importDataWithPermission();
            } else {
                // try to import
                boolean importResult = importData();
                if (importResult){
                    preferencesChanged = true;
                    loadMaximumPushups();
                    preferencesChanged = true;
                    updateVolumeSummary();
                }
            }
            return true;
        }
    };

    /**
     * Export is offered only when the database has at least one record; otherwise a toast says it
     * is empty.
     */
    Preference.OnPreferenceClickListener exportClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(final Preference preference) {
            if (countRecords() > 0) {
                showExportDialog();
            } else {
                // record database is empty
                Toast.makeText(context, context.getString(R.string.database_is_empty), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };


    /**
     * With records, deletion waits for the dialog. Without them, the stored timestamp and maximum
     * are still reset at once.
     */
    Preference.OnPreferenceClickListener removeDataClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (countRecords() > 0) {
                showClearDialog();
            } else {
                // Remove workout timestamp and maximum pushups
                resetWorkoutTimestamp();
                resetMaximumPushups();
                // record database is empty
                Toast.makeText(ActivityPreferences.this, R.string.remove_data_no_data, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };
}
