/*
 * An activity base class that keeps an in-memory list of plan days loaded through UserListDao and
 * shows it in a drawer layout hosting a plan, a workout and a statistics fragment. The central
 * path is refreshWorkouts: it reloads rows, reads the stored reference time from the
 * "main_preferences" file, finds the last done and first scheduled training days, saves and
 * broadcasts widget state, and then marks days from the elapsed day count supplied by CoachTimer.
 * Plan edits, timer callbacks and activity results all feed into that rebuild, usually wrapped as
 * resetTimer, rebuild, startTimer, then a reload of plan rows and stats. A finished workout waits
 * behind an interstitial ad, and its bookkeeping runs when the ad closes or at once when no ad is
 * loaded.
 */
package com.ps.autocoach;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Subclasses supply the abstract hooks; onCreate calls initDataSources, setupLayout and
 * setupDependencies before preferences are loaded and before the content view is set, so those
 * hooks cannot rely on views or on loaded preferences.
 */
public abstract class ActivityAutocoachMain extends AppCompatActivity {
    public static final String logTag = "ActivityAutocoachMain";

    /**
     * Protected static settings shared by every instance, so a subclass can assign them and the
     * static getters below return them.
     */
    protected static int defaultRepGoal = 25;
    protected static int defaultSetGoal = 45;
    protected static String exerciseName = "PushUps";

    /**
     * Stays null until setupAds runs; showInterstitial dereferences it, so setupAds must run
     * before a workout finishes or an activity result arrives.
     */
    private InterstitialAd interstitialAd;
    private Telemetry analytics = new Telemetry();

    NavigationView navigationView;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;

    LinearLayout mainBackground;

    /**
     * Replaced by each computeProgress call in refreshWorkouts; markDoneUpTo then writes
     * currentIndex into the same object, so readers see the result of the latest rebuild.
     */
    private WorkoutProgress progress;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    protected PlanFragment planFragment;
    protected WorkoutFragment workoutFragment;
    protected StatisticsFragment statsFragment;


    /**
     * One entry per plan day in cursor order; loadWorkoutsFromDb clears and refills it, which
     * discards any in-memory change that was not saved first.
     */
    ArrayList<Workout> workouts;
    CoachTimer workoutSession;
    UserListDao database;
    boolean hasActiveWorkout = false;
    /**
     * Set to true when a plan row is opened, and back to false by the timer's onPending and onRest
     * callbacks.
     */
    private boolean workoutInProgress = false;

    boolean keepScreenOn = true;
    boolean showButtons = true;
    boolean achievementsEnabled = false;
    boolean pingSound = true;
    boolean buttonSound = true;
    boolean speechSound = false;
    boolean debugTime = false;

    protected static int level;
    /**
     * Parsed from a string preference; a failed parse leaves the previous value in place.
     */
    Integer maxPushups = 0;
    /**
     * Holds -1 until loadWorkoutStartTime runs; it is the reference point from which elapsed plan
     * days are counted.
     */
    Long lastWorkoutTime = -1L;
    /**
     * Created with the activity, so it posts to the looper of the thread that built the activity;
     * the timer callbacks use it to refresh fragments through that looper instead of inside the
     * callback.
     */
    Handler handler = new Handler();
    /**
     * Set when a back press finishes the activity, so a later onAdClosed neither runs a pending
     * finish nor loads another ad.
     */
    boolean exiting = false;
    private boolean unusedFlag = false;
    String workoutPattern = "";
    /**
     * Both receiver classes default to NotificationReceiver and are read only through overridable
     * getters.
     */
    private Class<?> alarmReceiverClass = NotificationReceiver.class;
    private Class<?> reminderReceiverClass = NotificationReceiver.class;

    private AlarmManager alarmManager = null;

    /**
     * Each call builds a new request with the listed devices registered as test devices; it is
     * used for the first load and for every reload after an ad closes.
     */
    private AdRequest buildAdRequest() {
        return new AdRequest.Builder()
                                                          .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                          .addTestDevice("C7CED5D12F7DA1207DAF33DDD5649CA7")
                                                          .addTestDevice("A3170192DF521937A1ACDDD19E7BCD7B")
                                                          .addTestDevice("CCEAF8ADEDFC0FC5DFE02DA91FAD00F6")
                                                          .addTestDevice("C6BA18F770A242E5C2BBDAFE522FB1E3")
                                                          .addTestDevice("A30C3F09E2DE0D051A9990AA4943B8F4")
                                                          .addTestDevice("37E78CC093A3ABAAAA0699717CDBFCDF")
                                                          .addTestDevice("714BCC51A6CB191C9D37DCCE493ADB30")
                                                          .addTestDevice("FE6F3D6C0548902701BE06ABC78C1E66")

                                                          .build();
    }

    /**
     * Clears marks, overdays and the scheduled-before flag on each day, so that
     * markElapsedDaysDone in onPending recomputes them from a clean state.
     */
    private void resetWorkouts() {
        for (Workout workout : workouts) {
            workout.unmark();
            workout.resetOverdays();
            workout.setScheduledBefore(false);
        }
    }

    // Finds the last done and the first scheduled training day (days with sets) in the plan
    private WorkoutProgress computeProgress() {
        // The loop keeps overwriting the last done candidate and stops at the first scheduled day
        // that has sets. The result is the latest done training day before that point, and days
        // with zero sets are ignored on both sides.
        WorkoutProgress result = new WorkoutProgress();

        Workout lastDoneWorkout = null;
        Workout firstSheduledWorkout = null;

        for (int n = 0; n < workouts.size(); n += 1) {
            Workout w = workouts.get(n);

            if (w.getState() == Workout.WorkoutState.done) {
                if(w.getSetCount() > 0) {
                    lastDoneWorkout = w;
                }
            }
            if (w.getState() == Workout.WorkoutState.sheduled) {
                if(w.getSetCount() > 0) {
                    firstSheduledWorkout = w;
                    break;
                }
            }
        }
        if (lastDoneWorkout != null) {
            if (firstSheduledWorkout != null) {
                // Break days lie strictly between the two training days: last done at 3 and next
                // scheduled at 6 give 6 - 3 - 1 = 2.
                result.breakDayCount = firstSheduledWorkout.planIndex - lastDoneWorkout.planIndex - 1;
                result.firstScheduledIndex = firstSheduledWorkout.planIndex;
            } else {
                // With no scheduled training left, the break runs to the end of the plan: 10 days
                // with the last done at 7 give 10 - 7 - 1 = 2.
                result.breakDayCount = workouts.size() - lastDoneWorkout.planIndex - 1;
                result.firstScheduledIndex = -1;
            }
            result.doneIndex = lastDoneWorkout.planIndex;
            // This flag goes to CoachTimer.setLevel and calculateElapsedDays, telling them that
            // the count starts after a finished workout.
            result.breakAfterWorkout = true;
        } else {
            if (firstSheduledWorkout != null) {
                // With nothing done yet, every day before the first scheduled training counts as a
                // break day: the first scheduled at 2 gives 2 (indices 0 and 1).
                result.breakDayCount = firstSheduledWorkout.planIndex;
                result.firstScheduledIndex = firstSheduledWorkout.planIndex;
            } else {
                // With nothing done or scheduled, the whole plan length is the break.
                result.breakDayCount = workouts.size();
                result.firstScheduledIndex = -1;
            }

            result.doneIndex = -1;
            result.breakAfterWorkout = false;
        }
        return result;
    }

    /**
     * Snapshot of plan progress; -1 in an index field means no such day.
     */
    public static class WorkoutProgress {

        public int doneIndex = -1;
        public int firstScheduledIndex = -1;
        public int breakDayCount = -1;
        public long lastWorkoutTime = -1;
        public boolean breakAfterWorkout = false;
        public int currentIndex = -1;
    }

    /**
     * Reads show_buttons from the private "main_preferences" file, and a failure keeps the
     * default. It then reads the remaining settings from the default preference store, which is a
     * different file.
     */
    private void loadMainPreferences() {
        try {
            SharedPreferences preferences = getSharedPreferences("main_preferences", Context.MODE_PRIVATE);
            showButtons = preferences.getBoolean("show_buttons", true);
        } catch (Exception ignored) {
        }
        loadMaxPushups();
        loadPreferences();
    }

    /**
     * The sound and speech flags are pushed into static SoundPlayer and SpeechHelper settings, so
     * they apply to every user of those helpers. Keys are read exactly as spelled, and changing a
     * key string would lose the stored value.
     */
    private void loadPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        keepScreenOn = preferences.getBoolean("keep_screen_on", true);
        pingSound = preferences.getBoolean("ping_sound", true);
        buttonSound = preferences.getBoolean("button_sound", true);
        speechSound = preferences.getBoolean("speach_sound", false);
        debugTime = preferences.getBoolean("debug_time", false);
        achievementsEnabled = preferences.getBoolean("achievemint_enable", false);
        SoundPlayer.setSoundEnabled(pingSound);
        SoundPlayer.setBeepEnabled(buttonSound);
        SpeechHelper.setSpeechEnabled(speechSound);
    }

    /**
     * Bumps the counter and stamps workout_was_done_at with the current time in one commit.
     * onWorkoutFinished calls this before refreshWorkouts, so the following rebuild counts elapsed
     * days from the moment of finishing.
     */
    private void incrementDoneWorkouts() {
        final SharedPreferences preferences = getSharedPreferences("main_preferences", Context.MODE_PRIVATE);
        int doneWorkouts = 0;
        doneWorkouts = preferences.getInt("done_workouts", 0);
        doneWorkouts += 1;

        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("workout_was_done_at", System.currentTimeMillis());
        editor.putInt("done_workouts", doneWorkouts);
        editor.commit();
    }

    /**
     * Listener handed to the workout fragment through getWorkoutListener.
     */
    WorkoutFragment.WorkoutListener workoutListener = new WorkoutFragment.WorkoutListener() {
        @Override
        public void onHomeSelected() {
            openPreferences();
        }

        @Override
        public void onWorkoutFinished(int level, boolean done, boolean canceled) {
            // Finishing is deferred: the arguments are stored and the real onWorkoutFinished runs
            // from onAdClosed, or from showInterstitial directly when no ad is loaded.
            exitPending = true;
            pendingLevel = level;
            pendingDone = done;
            pendingCanceled = canceled;
            showInterstitial();
        }

        @Override
        public void onNewPlanRequested() {
            openGenerateTraining();
        }

        @Override
        public void onShopRequested() {
            showBanner();
        }
    };

    StatisticsFragment.StatisticsListener statsListener = new StatisticsFragment.StatisticsListener() {
        @Override
        public void onReset() {
            openPreferences();
        }
    };

    /**
     * Uses request code 3, the same code as openGenerateTraining; onActivityResult rebuilds the
     * plan for either screen whenever extras come back.
     */
    private void openPreferences() {
        Intent intent = new Intent(this, ActivityPreferences.class);
        startActivityForResult(intent, 3);
    }


    /**
     * The value is stored as a string; a non-numeric string makes parseInt throw, the exception is
     * caught, and the old value is kept.
     */
    private void loadMaxPushups() {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            String maxPushupsString = preferences.getString("maximum_pushups", "0");
            maxPushups = Integer.parseInt(maxPushupsString);

        } catch (Exception ignored) {
        }
    }

    /**
     * Writes a string to match the format that loadMaxPushups parses.
     */
    private void saveMaxPushups() {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("maximum_pushups", maxPushups.toString());
            editor.commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * isTestBuild returns false in this class, so this schedules alarms through the timer with the
     * two receiver classes.
     */
    private void scheduleNotifications() {
        if(!isTestBuild()) {
            workoutSession.scheduleAlarms(this, getAlarmReceiverClass(), getReminderReceiverClass());
        }
    }

    /**
     * Tracks only when shouldShowAds returns false.
     */
    private void trackExercise() {
        if(shouldShowAds()){
            return;
        }
        analytics.track(this, "excercise", 500.0, "seconds", true);
    }

    /**
     * Saves every row, not only flagged ones, then moves the stored reference time forward by
     * whole days so that fewer elapsed days are counted. The cast to long happens before the
     * multiply, so 25 days gives 2,160,000,000 ms instead of overflowing int, and 2 days add
     * 172,800,000 ms.
     */
    private void skipDays(int days) {

        workoutSession.resetTimer();
        saveWorkoutsToDb(false);
        saveLastWorkoutTime(lastWorkoutTime + (long) days * 24 * 60 * 60 * 1000);
        refreshWorkouts(true);
        workoutSession.startTimer();
        planFragment.reloadRows();
        statsFragment.refreshViews();

    }

    /**
     * Same timing arithmetic as shiftWorkouts, but nothing is written to the database and rows are
     * not reloaded. refreshWorkouts(false) therefore rebuilds from the states that markStatesUpTo
     * just set in memory, and the caller refreshes the fragments afterwards.
     */
    private void rescheduleAfterDelay(int n, long remainder) {

        workoutSession.resetTimer();
        int previousTrainingIndex = findPreviousTrainingIndex(n, true);

        // With no earlier training day, the distance is counted from the plan start.
        int distanceToPreviousTraining = n;

        if (previousTrainingIndex >= 0) {
            distanceToPreviousTraining = n - previousTrainingIndex;
        }
        markStatesUpTo(n);

        // A negative remainder is clamped to 0, so the reference time is never moved later than
        // the whole-day offset.
        if (remainder < 0) {
            remainder = 0;
        }
        saveLastWorkoutTime(System.currentTimeMillis() - distanceToPreviousTraining * workoutSession.getDayMillis() - remainder);
        refreshWorkouts(false);
        workoutSession.startTimer();

    }

    /**
     * Listener handed to the plan fragment through getPlanListener; its row actions end in the
     * rebuild methods above.
     */
    PlanFragment.PlanListener planListener = new PlanFragment.PlanListener() {
        @Override
        public void onSwapDone() {

        }

        @Override
        public void onSkipDays(int days) {
            skipDays(days);
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onSelectRow(int index) {
            // Any exception, including an out-of-range index from workouts.get, is swallowed, so a
            // bad row selection does nothing.
            try {

                Workout workout = workouts.get(index);

                // Only training days open the workout screen; a day without sets only shows a
                // toast.
                if(workout.getSetCount() > 0) {

                    workoutSession.resetTimer();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.containerView, workoutFragment).commit();
                    workoutInProgress = true;
                    workoutFragment.showWorkout(workoutSession.copyFrom(workout), true);
                } else {
                    Toast.makeText(ActivityAutocoachMain.this, R.string.guest_mode_break, Toast.LENGTH_SHORT).show();
                }


            } catch (Exception e) {

            }
        }


        @Override
        public void onSetRowState(int index, boolean done) {

            long remainder = 0;
            // Part of the current day is subtracted only when a row is marked done; unmarking uses
            // whole days.
            remainder = done ? workoutSession.getRemainderOfDay() : 0;
            shiftWorkouts(index, remainder, done);

        }


        @Override
        public void onFinish() {
            // Reorders the list by Workout's natural ordering after the plan fragment finishes
            // editing.
            Collections.sort(workouts);
        }

        @Override
        public void onClearAll() {
            openGenerateTraining();
        }

        @Override
        public boolean onConfirmLeave(boolean b) {
            // The flag only selects which toast text isEditable shows when the surface state is
            // not idle.
            return isEditable(b);
        }

    };

    /**
     * Returns the nearest index below n whose day has sets, or -1 when n is 0 or none exists. With
     * sets at indices 0 and 3 and n = 5, the result is 3.
     */
    private int findPreviousTrainingIndex(int n, boolean sheduledOrDone) {

        Workout workout = workouts.get(n);
        int result = -1;

        if (n == 0) {

            return -1;
        }

        for (int m = n - 1; (m >= 0); m--) {
            Workout w = workouts.get(m);
            if (w.getSetCount() > 0) {
                result = m;
                break;
            }

        }
        return result;
    }

    /**
     * Days before n become done and days from n onwards become scheduled. Only rows whose state
     * actually changes are flagged, so saveWorkoutsToDb(true) writes just those. With n = 3,
     * indices 0 to 2 become done.
     */
    private void markStatesUpTo(int n) {

        for (int m = 0; m < n; m++) {
            Workout w = workouts.get(m);
            if (w.getState() != Workout.WorkoutState.done) {
                w.setFlagged(true);
            }
            w.setState(Workout.WorkoutState.done);
        }
        for (int m = n; m < workouts.size(); m++) {
            Workout w = workouts.get(m);
            if (w.getState() != Workout.WorkoutState.sheduled) {
                w.setFlagged(true);
            }
            w.setState(Workout.WorkoutState.sheduled);
        }
    }

    private void shiftWorkouts(int n, long remainder, boolean isWorkoutDoneTime) {
        // resetTimer runs first and startTimer runs last. This is the same order used everywhere
        // the plan is rebuilt while the timer runs.
        workoutSession.resetTimer();
        // n is the toggled row and remainder is the part of the current day from onSetRowState.
        int previousTrainingIndex = findPreviousTrainingIndex(n, true);

        int distanceToPreviousTraining = n;

        if (previousTrainingIndex >= 0) {
            distanceToPreviousTraining = n - previousTrainingIndex;
        }
        markStatesUpTo(n);

        // Sets the reference time so that counting lands on n. With the previous training at 3 and
        // n = 5, the distance is 2, so the time stored is now minus two days minus the remainder.
        saveLastWorkoutTime(System.currentTimeMillis() - distanceToPreviousTraining * workoutSession.getDayMillis() - remainder);
        // Must run before refreshWorkouts(true), because that reload replaces the list from the
        // database and would drop the states set by markStatesUpTo.
        saveWorkoutsToDb(true);

        refreshWorkouts(true);

        workoutSession.startTimer();
        planFragment.reloadRows();
        statsFragment.refreshViews();

    }

    // Marks the elapsed days as done and sets the current day, stopping at the first scheduled workout
    private void markDoneUpTo(int dayCount, boolean afterWorkout) {

        // The target day is doneIndex + dayCount; with doneIndex 3 and dayCount 2 it is 5. With
        // doneIndex -1 and dayCount 0 the bound is -1 and nothing is marked.
        for (int n = 0; (n <= progress.doneIndex + dayCount) && (n < workouts.size()); n++) {
            Workout w = workouts.get(n);
            w.setState(Workout.WorkoutState.done);
            if (n == progress.doneIndex + dayCount) {
                // The target row becomes current when it has no sets and currentBreak when it has
                // sets, unless the first scheduled check below changes it to current.
                w.setState(w.getSetCount() == 0 ? Workout.WorkoutState.current : Workout.WorkoutState.currentBreak);
                progress.currentIndex = n;
            }
            if (n == progress.firstScheduledIndex) {
                // Days past the scheduled training: doneIndex 3, dayCount 5 and first scheduled at
                // 6 give 3 + 5 - 6 = 2 overdays, stored on both the row and the session; a zero or
                // negative result stores 0.
                int overdays = progress.doneIndex + dayCount - n;
                if (overdays > 0) {
                    w.setOverdays(overdays);
                    workoutSession.setOverdays(overdays);
                } else {
                    w.setOverdays(0);
                    workoutSession.setOverdays(0);
                }

                w.setState(Workout.WorkoutState.current);
                progress.currentIndex = n;
                // Stopping here leaves every row after the first scheduled training with its
                // loaded state.
                break;
            }
        }
    }

    /**
     * refreshWorkouts reads this value back through loadWorkoutStartTime as the start for counting
     * elapsed days.
     */
    private void saveLastWorkoutTime(long time) {
        SharedPreferences preferences = getSharedPreferences("main_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("workout_was_done_at", time);
        editor.commit();
    }

    /**
     * Updates one row by id. With onlyTiming true the DONE column is left as stored and only the
     * pattern (and any positive delay) changes; otherwise doneCode is written as DONE.
     */
    private void saveWorkoutRecord(long id, String workoutPattern, int doneCode, boolean onlyTiming, Workout.WorkoutType workoutType, int delayedDays) {
        database.open();
        ContentValues values = new ContentValues();

        if (delayedDays > 0) {
            values.put("deleayed_days", delayedDays);
        }
        values.put("workout", workoutPattern);

        if (!onlyTiming) {
            values.put("DONE", doneCode);
        }

        database.updateById(id, values);
        database.close();
    }


    /**
     * Broadcasts the current pattern and progress values to the widget provider, with the action
     * string supplied by the subclass.
     */
    private void sendWidgetUpdate(String pattern) {
        Intent intent = new Intent(this, getWidgetProviderClass());
        intent.putExtra("widget_workout_pattern", pattern);
        intent.putExtra("widget_first_sheduled", progress.firstScheduledIndex);
        intent.putExtra("widget_last_workout_time", lastWorkoutTime);
        intent.putExtra("widget_break_days", progress.breakDayCount);
        intent.putExtra("widget_break_after_workout", progress.breakAfterWorkout);
        intent.setAction(getWidgetAction());
        sendBroadcast(intent);

    }



    /**
     * Saves the same values that sendWidgetUpdate broadcasts, optionally raising both notification
     * flags, and then reschedules alarms. This means every refreshWorkouts also reschedules
     * notifications.
     */
    private void saveWidgetState(String pattern, boolean notification) {
        SharedPreferences preferences = getSharedPreferences("widget_preferneces", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("break_days",progress.breakDayCount);
        editor.putInt("first_sheduled",progress.firstScheduledIndex);
        editor.putLong("workout_was_done_at", lastWorkoutTime);
        editor.putBoolean("break_afterworkout", progress.breakAfterWorkout);
        if (notification) {
            editor.putBoolean("notification_to_show", true);
            editor.putBoolean("notification_to_show_1", true);
        }
        editor.putString("workout_pattern", pattern);
        editor.commit();
        sendWidgetUpdate(pattern);
        scheduleNotifications();
    }

    /**
     * The order matters: lastWorkoutTime must be loaded before it is written to widget state and
     * passed to the timer. Progress must also be recomputed before saveWidgetState reads it and
     * before markDoneUpTo uses doneIndex and firstScheduledIndex.
     */
    private void refreshWorkouts(boolean reloadFromDb) {
        if (reloadFromDb) {
            loadWorkoutsFromDb();
        }

        loadWorkoutStartTime();
        progress = computeProgress();

        // An empty pattern is saved when no training day is scheduled.
        String pw = "";
        if (progress.firstScheduledIndex >= 0) {
            pw = workouts.get(progress.firstScheduledIndex).toString();
        }
        saveWidgetState(pw, true);

        workoutSession.setLevel(progress.breakDayCount, progress.breakAfterWorkout);
        workoutSession.setStartTime(lastWorkoutTime);
        int dayCount = CoachTimer.calculateElapsedDays(lastWorkoutTime, progress.breakAfterWorkout);
        markDoneUpTo(dayCount, progress.breakAfterWorkout);
    }

    static boolean isLiteBuild(Context context) {
        return false;
    }

    static boolean isPremiumBuild(Context context) {
        return false;
    }

    /**
     * DONE is written as 1 for done and currentBreak, 2 for timePoint and 0 for any other state.
     * loadWorkoutsFromDb reverses this, so current states are never stored and markDoneUpTo
     * derives them again after each load.
     */
    private void saveWorkoutsToDb(boolean onlyFlagged) {

        database.open();
        for (Workout workout : workouts) {
            ContentValues values = new ContentValues();
            values.put("workout", workout.toString());
            int i = 0;
            switch (workout.getState()) {
                case done:
                    i = 1;
                    break;
                case timePoint:
                    i = 2;
                    break;
                case currentBreak:
                    i = 1;
                    break;
            }
            values.put("DONE", i);
            values.put("day_type", workout.getType().getCode());

            // With onlyFlagged, unflagged rows are skipped and each written row has its flag
            // cleared, so the same change is not saved twice.
            if (onlyFlagged) {
                if (!workout.isFlagged()) {
                    continue;
                }
                workout.setFlagged(false);
            }
            // The workout's timestamp field is passed as the row id for the update.
            database.updateById(workout.timestamp, values);
        }

        database.close();
    }

    ConfirmTextDialog updateDialog;

    /**
     * Only builds the dialog, and the caller shows it. Confirming stores the captured value and
     * saves it.
     */
    private void showUpdateDialog(int value) {
        updateDialog = new ConfirmTextDialog(this.getString(R.string.ask_about_update_title), this.getString(R.string.ask_about_update_text), this.getString(R.string.yes), this.getString(R.string.no), this, true,
                                                    new ConfirmTextDialog.ConfirmTextListener() {
                                                        @Override
                                                        public void onConfirm() {
                                                            maxPushups = value;
                                                            saveMaxPushups();
                                                        }
                                                    }
        );
    }


    static int getDaysInWeek() {
        return daysInWeek;
    }

    /**
     * Editing is allowed only in the four idle surface states, the same set that onBackPressed and
     * isWorkoutRunning use; any other state shows a toast and returns false.
     */
    private boolean isEditable(boolean editable) {
        switch (workoutFragment.getSurfaceState()) {
            case ready:
            case breakday:
            case finished:
            case waitingForCoach:
                return true;
            default: {
                Toast.makeText(this, editable ? R.string.current_workout_not_editable : R.string.current_workout_not_guest_mode, Toast.LENGTH_LONG).show();
                return false;
            }
        }
    }

    public static String getExerciseName() {
        return exerciseName;
    }

    /**
     * These fields carry the listener's arguments until the ad closes or showInterstitial runs the
     * finish directly.
     */
    private boolean pendingDone = false;
    private boolean pendingCanceled = false;
    private boolean exitPending = false;
    private int pendingLevel = 0;

    protected abstract void initDataSources();

    protected abstract void setupDependencies();

    protected abstract String getRatingUrl();

    /**
     * For a test workout the maximum is replaced by the highest reps even when lower. The later
     * greater-than check then fails, so the update dialog is only offered after non-test workouts
     * that beat the stored maximum.
     */
    void onWorkoutFinished(int level, boolean done, boolean canceled) {
        // Cleared first so that a later onAdClosed does not run the same finish a second time.
        exitPending = false;

        if (workoutSession.getType() == Workout.WorkoutType.test) {
            if (done) {
                int pushups = workoutSession.getHighestReps();
                if (pushups != maxPushups) {
                    maxPushups = pushups;
                    saveMaxPushups();
                }
            }
        }
        if (done) {

            int pushups = workoutSession.getHighestReps();
            if (pushups > maxPushups) {
                showUpdateDialog(pushups);
                updateDialog.show(getSupportFragmentManager(), "");
            }

            // The level is written as the DONE code, and the overdays go to the delayed-days
            // column when positive.
            saveWorkoutRecord(workoutSession.timestamp, workoutSession.toString(), level, false, workoutSession.getType(), workoutSession.getOverdays());
            incrementDoneWorkouts();
        }

        // The rebuild runs whether or not the workout was done, reloading from the database that
        // was just updated.
        workoutSession.resetTimer();
        refreshWorkouts(true);

        workoutSession.startTimer();
        planFragment.reloadRows();
        statsFragment.refreshViews();
        if(canceled){
            trackExercise();
        }
    }

    protected static int daysInWeek = 7;
    protected static int restSeconds = 150;
    protected static int pingCount = 10;
    protected static int stepSize = 1;
    protected static int restDuration = 150;

    /**
     * Initializes the ads SDK, creates the interstitial and starts loading the first ad. The
     * listener's onAdClosed is where deferred workout finishes resume.
     */
    protected void setupAds(String unId, String unitId) {
        MobileAds.initialize(this, unId);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(unitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdClosed() {
                // On exit nothing is resumed or reloaded; otherwise the pending finish runs, and
                // the next ad starts loading so that one can be shown after the next workout.
                if (exiting) {
                } else {
                    if (exitPending) {
                        onWorkoutFinished(pendingLevel, pendingDone, pendingCanceled);
                    }
                    interstitialAd.loadAd(buildAdRequest());
                }
                Log.i("Ads", "onAdClosed");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }
        });
        interstitialAd.loadAd(buildAdRequest());
    }

    static int getRestDuration() {
        return restDuration;
    }

    static int getStepSize() {
        return stepSize;
    }

    public static int getLevel() {
        return level;
    }

    public static boolean shouldShowAds() {
        return true;
    }

    public static boolean isTestBuild() {
        return false;
    }

    public boolean isWorkoutInProgress() {
        return workoutInProgress;
    }

    protected void setupDrawerListener() {
        // setDrawerListener holds a single listener, so this one takes the place of the toggle set
        // earlier in onCreate.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {
                // Brings the sliding drawer in front of the content and relayouts, so it draws
                // over the fragment container.
                drawerLayout.bringChildToFront(view);
                drawerLayout.requestLayout();
            }

            @Override
            public void onDrawerOpened(View view) {}

            @Override
            public void onDrawerClosed(View view) {}

            @Override
            public void onDrawerStateChanged(int i) {}
        });
    }

    /**
     * When an ad is loaded, the pending finish waits for onAdClosed; otherwise it runs at once.
     * The call from onActivityResult has no pending finish, so there it only shows an ad.
     */
    public void showInterstitial() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            if (exitPending) {
                onWorkoutFinished(pendingLevel, pendingDone, pendingCanceled);
            }
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }


    /**
     * Creates new fragment instances; onCreate calls this before committing any fragment
     * transaction.
     */
    protected void createFragments() {
        planFragment = new PlanFragment();
        workoutFragment = new WorkoutFragment();
        statsFragment = new StatisticsFragment();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = super.dispatchKeyEvent(event);
        Log.i(logTag, "Dispatch touch event:" + event);
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = super.dispatchTouchEvent(event);
        Log.i(logTag, "Dispatch touch event:" + result);
        return result;

    }


    /**
     * Shares request code 3 with openPreferences.
     */
    public void openGenerateTraining() {
        Intent intent = new Intent(this, ActivityGenerateNewTraining.class);
        startActivityForResult(intent, 3);
    }


    public CoachTimer getWorkoutSession() {
        return workoutSession;
    }

    public ArrayList<Workout> getWorkouts() {
        return workouts;
    }

    public PlanFragment.PlanListener getPlanListener() {
        return planListener;
    }

    public WorkoutFragment.WorkoutListener getWorkoutListener() {
        return workoutListener;
    }

    /**
     * Rebuilds the list from every database row and passes each row's position as its plan index.
     * A DONE value of 2 loads as timePoint, any other nonzero value as done, and 0 as scheduled.
     */
    public void loadWorkoutsFromDb() {
        Cursor cursor = null;
        database.open();
        cursor = database.queryAll();
        workouts.clear();
        int ind = 0;

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext(), ind += 1) {

            long id = cursor.getLong(cursor.getColumnIndex("_id"));

            int done = cursor.getInt(cursor.getColumnIndex("DONE"));
            String workoutString = cursor.getString(cursor.getColumnIndex("workout"));
            int workoutType = cursor.getInt(cursor.getColumnIndex("day_type"));

            Workout workout;

            if (done != 0) {
                if (done == 2) {
                    workout = new Workout(workoutString, id, ind, Workout.WorkoutState.timePoint);
                } else {
                    workout = new Workout(workoutString, id, ind, Workout.WorkoutState.done);
                    // A day without sets stored as done loads as scheduled, so break days are
                    // placed by markDoneUpTo rather than by the stored flag.
                    if (workout.getSetCount() == 0) {
                        workout.setState(Workout.WorkoutState.sheduled);
                    }

                }
            } else {
                workout = new Workout(workoutString, id, ind, Workout.WorkoutState.sheduled);
            }
            // The test type is applied only to rows that have sets.
            if (Workout.WorkoutType.fromCode(workoutType) == Workout.WorkoutType.test) {
                if (workout.getSetCount() > 0) {
                    workout.setType(Workout.WorkoutType.test);
                }
            }
            workouts.add(workout);
        }
        cursor.close();
        database.close();

    }

    public boolean isShowButtons() {
        return showButtons;
    }

    public boolean isAchievementsEnabled() {
        return achievementsEnabled;
    }

    /**
     * A missing key yields the current time. A non-positive stored value is replaced by the
     * current time and written back so that later reads agree, and any failure falls back to the
     * current time without saving.
     */
    public void loadWorkoutStartTime() {
        try {

            SharedPreferences preferences = getSharedPreferences("main_preferences", Context.MODE_PRIVATE);
            lastWorkoutTime = preferences.getLong("workout_was_done_at", System.currentTimeMillis());
            if (lastWorkoutTime <= 0) {
                lastWorkoutTime = System.currentTimeMillis();
                try {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("workout_was_done_at", lastWorkoutTime);
                    editor.commit();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            lastWorkoutTime = System.currentTimeMillis();
        }
    }

    public void applyKeepScreenOn() {
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void showInProgressToast() {
        Toast.makeText(this, R.string.workout_in_progress, Toast.LENGTH_LONG).show();
  }

  /**
   * Shows an interstitial and re-reads preferences for every result, then decides by request code
   * whether to save an edited day or rebuild the whole plan.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    showInterstitial();
    loadPreferences();
    loadMaxPushups();
        workoutFragment.setShopVisible(achievementsEnabled);

        // Changes the timer's static debug mode only when the preference differs from it.
        if(debugTime != CoachTimer.isDebugMode())
            CoachTimer.setDebugMode(debugTime);

        applyKeepScreenOn();

        if (data == null) {
            // The plan fragment is reloaded only when attached; the statistics fragment is always
            // refreshed.
            if (planFragment.isAdded()) planFragment.reloadRows();
            statsFragment.refreshViews();
            return;
        }

        Bundle extras = data.getExtras();

        if (extras == null) {
            planFragment.reloadRows();
            statsFragment.refreshViews();
            return;
        }

        switch (requestCode) {

            case 2: {

                // A result without a current workout pattern returns before any refresh.
                if(!extras.containsKey(WorkoutAdapter.currentWorkoutKey)){
                    return;
                }
                String pattern = extras.getString(WorkoutAdapter.currentWorkoutKey);
                int level = extras.getInt(WorkoutAdapter.currentStateKey);
                long id = extras.getLong(WorkoutAdapter.workoutIdKey);
                int n = extras.getInt(WorkoutAdapter.currentPositionKey);
                boolean selected = false;


                // Without itemToSaveKey nothing is saved, but rows and stats are still refreshed after
                // the switch.
                if (!extras.containsKey(WorkoutAdapter.itemToSaveKey)) {
                    break;
                }

                // onlyTiming is true, so the done state stored for this row is kept while its
                // pattern is replaced.
                saveWorkoutRecord(id, pattern, level, true, workoutSession.getType(), workoutSession.getOverdays());

                Workout workout = workouts.get(n);

                // When the edited row is the current day, a full rebuild runs after the edit.
                if (workout.getState() == Workout.WorkoutState.current) {
                    selected = true;
                }

                // Applies the new pattern to the in-memory row as well, so the rescheduling below
                // sees it.
                workout.loadSets(pattern);

                // Rescheduling applies only to days between the last done day and the current day,
                // and only when workoutDayChangedKey was sent.
                if (n >= progress.doneIndex && n <= progress.currentIndex) {
                    int currentIndex = progress.currentIndex;
                    long remainder = workoutSession.getRemainderOfDay();
                    if (extras.containsKey(WorkoutAdapter.workoutDayChangedKey)) {
                        rescheduleAfterDelay(currentIndex, remainder);
                    }
                }

                if (selected) {
                    workoutSession.resetTimer();
                    refreshWorkouts(true);
                    workoutSession.startTimer();
                }
                break;
            }

            case 3: {
                workoutSession.resetTimer();
                refreshWorkouts(true);
                workoutSession.startTimer();
                break;
            }
            default: {
                // Other request codes rebuild only when the preferences screen reports a change;
                // otherwise the method returns without refreshing the fragments.
                if (!extras.containsKey("preferences_state_changed")) {
                    return;
                }
                workoutSession.resetTimer();
                refreshWorkouts(true);
                workoutSession.startTimer();
                break;
            }
        }
        planFragment.reloadRows();
        statsFragment.refreshViews();
    }

    /**
     * From any other fragment, back returns to the workout fragment. From the workout fragment the
     * activity closes only in the idle states, and it sets exiting first so that an ad closing
     * afterwards does not resume work.
     */
    @Override
    public void onBackPressed() {
        if (!workoutFragment.isVisible()) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.containerView, workoutFragment).commit();
            return;
        }

        switch (workoutFragment.getSurfaceState()) {
            case ready:
            case breakday:
            case finished:
            case waitingForCoach:
                exiting = true;
                super.onBackPressed();
                break;
            default: {
                showInProgressToast();
            }
        }


    }

    /**
     * The order matters: hooks and preferences come first, views and the drawer next, and then
     * fragments, the list, the database and the timer are created. The timer listener is installed
     * before the first refreshWorkouts, and the timer starts only after the fragments are
     * committed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initDataSources();
        setupLayout();
        setupDependencies();

        loadMainPreferences();
        applyKeepScreenOn();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar); // Setting the actionbar to toolbar to assign the drawer icon to toolbar
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.app_name_short));


        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name,
                R.string.app_name);

        drawerLayout.setDrawerListener(drawerToggle); //Drawer Listener set to the Drawer toggle
        drawerToggle.syncState();               // Finally we set the drawer toggle sync State

        navigationView = (NavigationView) findViewById(R.id.navigationView);
        mainBackground = (LinearLayout) findViewById(R.id.main_background);

        setupDrawerListener();

        applyTheme();

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Handle Navigation Item Clicks.
                drawerLayout.closeDrawers();

                // Navigation is blocked while a workout runs, and returning false leaves the item
                // unselected.
                if (isWorkoutRunning()) {
                    showInProgressToast();
                    return false;
                }

                if (menuItem.getItemId() == R.id.id_workout_fragment) {
                    fragmentManager.beginTransaction().replace(R.id.containerView, workoutFragment).commit();

                }

                if (menuItem.getItemId() == R.id.id_plan_fragment) {
                    fragmentManager.beginTransaction().replace(R.id.containerView, planFragment).commit();
                }

                if (menuItem.getItemId() == R.id.id_statistics_fragment) {
                    fragmentManager.beginTransaction().replace(R.id.containerView, statsFragment).commit();
                }
                return false;
            }
        });

        createFragments();

        workouts = new ArrayList<>();

        database = new UserListDao(this);
        workoutSession = new CoachTimer();

        // The timer's static debug flag is set before its listener is installed and before the
        // first rebuild.
        CoachTimer.setDebugMode(debugTime);

        workoutSession.setListener(new CoachTimer.TimerListener() {
            @Override
            public void onPending() {
                // Clears the per-day marks and re-marks days from the elapsed count, then shows
                // either the first scheduled training day or the waiting-for-coach state.
                resetWorkouts();
                markElapsedDaysDone();
                if (progress.firstScheduledIndex >= 0) {

                    Workout workout = workouts.get(progress.firstScheduledIndex);
                    saveWidgetState(workout.toString(), true);

                    workout.reset();
                    // When nothing has been done yet, the first scheduled day is forced to
                    // current.
                    if (progress.doneIndex < 0) {
                        workout.setState(Workout.WorkoutState.current);
                    }
                    hasActiveWorkout = true;
                    workoutInProgress = false;
                    workoutFragment.showWorkout(workoutSession.copyFrom(workout), false);
                } else {
                    workoutInProgress = false;
                    workoutFragment.showWorkout(workoutSession.markWaitingForCoach(), false);
                }
                // The fragment refresh is posted through the handler instead of running inside the
                // callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        planFragment.reloadRows();
                        statsFragment.refreshViews();
                    }
                });
            }

            @Override
            public void onBlockChanged(final int day) {
                // The day value from the timer is used directly as the elapsed day count.
                markDoneUpTo(day, progress.breakAfterWorkout);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        planFragment.reloadRows();
                        statsFragment.refreshViews();
                    }
                });
            }

            @Override
            public void onNotified(boolean afterRest) {
                // Only acts when a training day is scheduled; the flag is stored on that day.
                if (progress.firstScheduledIndex >= 0) {
                    workouts.get(progress.firstScheduledIndex).setScheduledBefore(afterRest);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            planFragment.reloadRows();
                            statsFragment.refreshViews();
                        }
                    });
                }
            }

            @Override
            public void onRest() {
                workoutInProgress = false;
                workoutFragment.showWorkout(workoutSession, false);
                hasActiveWorkout = false;
            }
        });

        // The first rebuild runs before any fragment is committed; the fragments read the list
        // when they are shown.
        refreshWorkouts(true);

        appRater = new AppRater(getRatingUrl());
        appRater.maybeShowRateDialog(this, 5);

        scheduleNotifications();
        // An exception from cancelling alarms or notifications is swallowed so that startup
        // continues.
        try {
            WorkoutScheduler.cancelAlarms(this, getAlarmReceiverClass(), getReminderReceiverClass());
            NotificationReceiver.cancelNotifications(this);
        } catch (Exception e) {
        }
        // fragmentManager is only assigned here, so the listeners that use it work only once
        // onCreate has reached this point.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.containerView, statsFragment).commit();

        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.containerView, planFragment, "workoutFragmentTag").commit();

        // The three replace transactions commit in order, so the workout fragment ends up in the
        // container.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.containerView, workoutFragment).commit();
        workoutSession.startTimer();
    }

    /**
     * Recomputes day states from the stored reference time, using the progress from the last
     * rebuild.
     */
    private void markElapsedDaysDone() {
        markDoneUpTo(CoachTimer.calculateElapsedDays(lastWorkoutTime, progress.breakAfterWorkout), progress.breakAfterWorkout);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // The item id 0 matches case 0 in onOptionsItemSelected, which opens preferences.
        MenuItemCompat.setShowAsAction(menu.add(0, 0, 2, R.string.preferences).setIcon(R.drawable.ic_action_preferences),
                                              MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);

    }




    /**
     * Releases the timer and then schedules the next alarms through WorkoutScheduler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        workoutSession.release();
        new WorkoutScheduler().scheduleNext(this, getAlarmReceiverClass(), getReminderReceiverClass());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the menu key and starting tracking makes the system report a long press, which
        // onKeyLongPress also consumes.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            event.startTracking();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                return super.onKeyLongPress(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                openPreferences();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
    }

    /**
     * Returns the inverse of the idle-state check used by isEditable and onBackPressed.
     */
    public boolean isWorkoutRunning() {
        switch (workoutFragment.getSurfaceState()) {
            case ready:
            case breakday:
            case finished:
            case waitingForCoach:
                return false;
        }
        return true;
    }

    Integer getMaxPushups() {
        return maxPushups;
    }

    /**
     * Needs drawerLayout and mainBackground to be found first, so onCreate calls it after the
     * findViewById calls.
     */
    public void applyTheme() {
        ThemeColors theme = ThemeColors.getInstance(this);

        theme.applyStatusBarAlpha(this, 50);
        drawerLayout.setStatusBarBackgroundColor(theme.getAppBarColor());
        mainBackground.setBackgroundColor(theme.getLayoutBackground());
    }

    public void showBanner() {
        analytics.getDefaultValue(this);
    }

    @Override
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        return super.startSupportActionMode(callback);
    }

    protected abstract String getWidgetAction();

    protected Class<?> getAlarmReceiverClass() {
        return alarmReceiverClass;
    }

    protected Class<?> getReminderReceiverClass() {
        return reminderReceiverClass;
    }

    /**
     * The widget provider class is read from WidgetProvider.providerClass unless a subclass
     * overrides this getter.
     */
    protected Class<?> getWidgetProviderClass() {
        return WidgetProvider.providerClass;
    }

    protected Class<?> getServiceClass() {
        return WorkoutService.class;
    }

    AppRater appRater;

    protected abstract void setupLayout();

}
