/*
 * Tracks a rest period of level days, one day longer when flagged, measured from a start time, and
 * reports its phases to a TimerListener. TimerThread calls tick about once a second, and
 * updateState runs the same logic on demand. Each derives elapsed time from lastTickTime, reports
 * new day blocks, advances solveState from not_solved through to_next to sheduled_before or
 * sheduled, and stores remainingMillis. Progress, the remainder of a day and the two wake-up
 * alarms are all derived from remainingMillis and level. The static dayMillis is shared by all
 * instances and shortened by debug mode.
 */
package com.ps.autocoach;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;

public class CoachTimer extends Workout {
    public static final String logTag = "CoachTimer";
    static final TimeFormatter timeFormatter = new TimeFormatter();
    private static boolean debugMode = false;
    /**
     * Length of one day block in ms. setDebugMode sets it to 10 s, which scales every phase
     * boundary and calculateElapsedDays for all instances.
     */
    private static long dayMillis = 86400000;

    CoachTimer.TimerThread timerThread;
    private TimerListener listener;
    private long unusedStartTime = 0;
    private long remainingMillis = 0;
    private long unusedElapsed = 0;
    private long lastTickTime = 0;
    /**
     * Last block sent to onBlockChanged; because it starts at 0, block 0 is never reported.
     */
    private int lastBlock = 0;
    private boolean isFlagged = false;
    private int level = 0;
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM-dd  HH:mm:ss");
    public CoachTimer.SolveState solveState = CoachTimer.SolveState.not_solved;
    public CoachTimer.TimerMode mode = CoachTimer.TimerMode.rest;

    public CoachTimer() {
    }

    public CoachTimer(TimerListener listener) {
        this.listener = listener;

    }

    /**
     * Counts the day blocks begun since startTime, after skipping one day when flagged: zero or
     * less gives 0, otherwise whole days plus one. With 24 h days, 36 h unflagged gives 1 + 1 = 2;
     * flagged, 36 - 24 = 12 h gives 0 + 1 = 1.
     */
    public static synchronized int calculateElapsedDays(long startTime, boolean isFlagged) {
        float flagDay = isFlagged ? 1:0;
        long elapsedMillis = System.currentTimeMillis() - startTime - (long) (flagDay * (float)dayMillis);
        int currentBlock = elapsedMillis <= 0 ? 0 : (int) (elapsedMillis / dayMillis) + 1;
        return currentBlock;
    }

    /**
     * Extras do not take part in PendingIntent matching, so these bare intents with the same
     * request code and receiver classes match the alarms that scheduleAlarms set.
     */
    public static void cancelAlarms(Context context, Class<?> alarmReceiverClass, Class<?> reminderReceiverClass) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 19223, new Intent(context, alarmReceiverClass), 0);
        PendingIntent reminderIntent = PendingIntent.getBroadcast(context, 19223, new Intent(context, reminderReceiverClass), 0);
        alarmManager.cancel(alarmIntent);
        alarmManager.cancel(reminderIntent);
    }

    public CoachTimer copyFrom(Workout workout) {
        this.timestamp = workout.timestamp;
        this.title = workout.title;
        this.position = 0;
        this.type = workout.type;
        this.rhythm = workout.rhythm;
        this.comment = workout.comment;
        // Sets are copied by feeding the workout's string form back through loadSets, and mode
        // becomes workout only when at least one set was loaded.
        this.loadSets(workout.toString());
        this.mode = (getSetCount() > 0) ? TimerMode.workout : TimerMode.rest;
        this.updateMaxIndex();
        return this;
    }

    public static void setDebugMode(boolean isDebugMode) {
        debugMode = isDebugMode;
        dayMillis = debugMode ? 10000 : 86400000;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Level, flag and lastBlock are kept. Because lastTickTime returns to 0, setStartTime must be
     * called before the next tick, or elapsed would span the whole epoch.
     */
    public void resetTimer() {
        stopTimer();
        solveState = SolveState.not_solved;
        mode = TimerMode.rest;
        this.unusedStartTime = 0;
        this.remainingMillis = 0;
        this.unusedElapsed = 0;
        this.lastTickTime = 0;

    }

    public void setLevel(int level, boolean isFlagged) {
        this.level = level;
        this.isFlagged = isFlagged;
    }

    public void setStartTime(long startTime) {
        this.lastTickTime = startTime;
    }

    public void saveNotificationTime(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("widget_preferneces", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // This is the same instant as the first alarm in scheduleAlarms, stored as an absolute
            // wall-clock time. A failure to write is swallowed and nothing is saved.
            editor.putLong("notification_time", System.currentTimeMillis() + remainingMillis - 21600000);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

    public CoachTimer markWaitingForCoach() {
        mode = TimerMode.waitForCoach;
        return this;
    }

    public void scheduleAlarms(Context context, Class<?> alarmReceiverClass, Class<?> reminderReceiverClass) {
        saveNotificationTime(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmNotificationIntent = new Intent(context, alarmReceiverClass);
        alarmNotificationIntent.putExtra("notification_type", 0);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 19223, alarmNotificationIntent, 0);
        Intent reminderNotificationIntent = new Intent(context, reminderReceiverClass);
        reminderNotificationIntent.putExtra("notification_type", 1);
        PendingIntent reminderIntent = PendingIntent.getBroadcast(context, 19223, reminderNotificationIntent, 0);
        alarmManager.cancel(alarmIntent);
        alarmManager.cancel(reminderIntent);
        // After the cancel above, only states other than not_solved, sheduled and sheduled_before,
        // which leaves to_next and over_time, get new alarms. With 10 h remaining, the first alarm
        // rings in 4 h and the reminder in 10 h.
        switch (solveState) {
            case not_solved:
                break;
            case sheduled:
                break;
            case sheduled_before:
                break;
            default:
                // If less than 6 h remain, alarmTime lies in the past and AlarmManager fires it at
                // once.
                long alarmTime = System.currentTimeMillis() + remainingMillis - 21600000;  //6h
                long reminderTime = System.currentTimeMillis() + remainingMillis;
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, alarmIntent);
                alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTime, reminderIntent);
                break;
        }
    }

    /**
     * Runs the same steps as tick, so the state can be refreshed without waiting for the next
     * second. Both lock this timer, so they never interleave. The listener must already be set,
     * since it is called on block and phase changes.
     */
    public synchronized void updateState(boolean force) {
        long startTime = lastTickTime;
        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - startTime;
        int level = this.level;
        boolean isFlagged = this.isFlagged;
        float flagDay = 0;
        if (isFlagged) {
            flagDay = 1f;
        }
        float upperBoundD1 = 0f;
        // When flagged, the countdown ends at level + 0.75 days, a quarter day before the deadline
        // of level + 1 days; unflagged, it ends exactly at level days.
        if (isFlagged) {
            upperBoundD1 = .75f;
        }
        long dayMillis = getDayMillis();
        int currentBlock = calculateElapsedDays(startTime, isFlagged);

        // A block is reported only when its number differs from the last one sent, so each new day
        // fires onBlockChanged once.
        if (lastBlock != currentBlock) {
            lastBlock = currentBlock;
            listener.onBlockChanged(lastBlock);
        }

        // Countdown phase: remainingMillis is the time left to the deadline. Only the first entry
        // from not_solved restarts rest and calls onRest. For unflagged level 2 at 1.5 days, 2 -
        // 1.5 = 0.5 days are left.
        if (elapsed <= (level + upperBoundD1) * dayMillis) {
            if (solveState == SolveState.not_solved) {
                startRest();
                listener.onRest();
            }
            solveState = SolveState.to_next;
            remainingMillis = (long) (((float) level + flagDay) * dayMillis - elapsed);
        } else if (elapsed > (level + upperBoundD1) * dayMillis && elapsed <= (level + flagDay + 1) * dayMillis) {
            if (solveState == SolveState.not_solved || solveState == SolveState.to_next) {
                listener.onPending();
                if (elapsed < (level + flagDay) * dayMillis) {
                    listener.onNotified(true);
                    solveState = SolveState.sheduled_before;
                } else {
                    solveState = SolveState.sheduled;
                    listener.onNotified(false);
                }
            }
            if (elapsed > (level + flagDay) * dayMillis) {
                if (solveState == SolveState.sheduled_before) {
                    listener.onNotified(false);
                    solveState = SolveState.sheduled;
                }
            }
            remainingMillis = elapsed - (long) ((level + flagDay) * dayMillis);
        } else if (elapsed > (level + flagDay + 1f) * dayMillis) {
            if (solveState == SolveState.not_solved || solveState == SolveState.to_next) {
                listener.onPending();
            }
            if (solveState == SolveState.sheduled_before) {
                listener.onNotified(false);
            }
            solveState = SolveState.sheduled;
            remainingMillis = elapsed - (long) ((level + flagDay + 1f) * dayMillis);
        }
    }

    public void startRest() {
        mode = TimerMode.rest;
        reset();
    }

    public synchronized void tick() {
        long startTime = lastTickTime;
        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - startTime;
        int level = this.level;
        boolean isFlagged = this.isFlagged;
        float flagDay = 0;
        if (isFlagged) {
            flagDay = 1f;
        }
        float upperBoundD1 = 0;
        if (isFlagged) {
            upperBoundD1 = .75f;
        }
        long dayMillis = getDayMillis();
        int currentBlock = calculateElapsedDays(startTime, isFlagged);

        if (lastBlock != currentBlock) {
            lastBlock = currentBlock;
            listener.onBlockChanged(lastBlock);
        }

        // For flagged level 2 this phase lasts up to 2.75 days, and at 2 days remainingMillis is 3
        // - 2 = 1 day.
        if (elapsed <= (level + upperBoundD1) * dayMillis) {  // to_next
            if (solveState == SolveState.not_solved) {
                startRest();
                listener.onRest();
            }
            solveState = SolveState.to_next;
            remainingMillis = (long) (((float) level + flagDay) * dayMillis - elapsed);
        } else if (elapsed > (level + upperBoundD1) * dayMillis && elapsed <= (level + flagDay + 1) * dayMillis) {  // sheduled
            if (solveState == SolveState.not_solved || solveState == SolveState.to_next) {
                listener.onPending();
                if (elapsed < (level + flagDay) * dayMillis) {
                    listener.onNotified(true);
                    solveState = SolveState.sheduled_before;
                } else {
                    solveState = SolveState.sheduled;
                    listener.onNotified(false);
                }
            }
            if (elapsed > (level + flagDay) * dayMillis) {
                if (solveState == SolveState.sheduled_before) {
                    listener.onNotified(false);
                    solveState = SolveState.sheduled;
                }
            }
            remainingMillis = elapsed - (long) ((level + flagDay) * dayMillis);
        } else if (elapsed > (level + flagDay + 1f) * dayMillis) {
            if (solveState == SolveState.not_solved || solveState == SolveState.to_next) {
                listener.onPending();
            }
            if (solveState == SolveState.sheduled_before) {
                listener.onNotified(false);
            }
            solveState = SolveState.sheduled;
            remainingMillis = elapsed - (long) ((level + flagDay + 1f) * dayMillis);
        }
    }

    public long getRemainingMillis() {
        return remainingMillis;
    }

    // Rest of 24 hours
    public long getRemainderOfDay() {
        // Works in fixed 24 h units, not dayMillis. With 30 h remaining, 6 h lie past a whole day,
        // so 18 h is returned. An exact multiple returns 24 h, and -2 h truncates to 0 whole days
        // and returns 26 h.
        long remainingDay = (remainingMillis / 86400000L) * 86400000L;
        long remainingRest = remainingMillis - remainingDay;
        remainingRest = 86400000L - remainingRest;
        return remainingRest;
    }

    public long getDayMillis() {
        return dayMillis;
    }

    public float getProgress() {
        // Reduces to remainingMillis / ((level + 1) days), whatever the flag: level 2 with 1.5
        // days left gives 0.5.
        float digitProgress = (float)((level + 1) * dayMillis - remainingMillis) / (float)((level + 1) * dayMillis);
        float progress = 1f - digitProgress;
        return progress;
    }

    public float getBarFraction() {
        // A quarter day as a share of level + 1 days, so 0.25 / 3 ≈ 0.083 at level 2. dayMillis
        // cancels out, so debug mode leaves it unchanged.
        float f = (dayMillis * .25f) / (float) ((level + 1) * dayMillis);
        if (isFlagged) {
            return f;
        } else return 0;
    }

    public void startTimer() {
        // Cleared so the first tick reports the current block again; the start reference from
        // setStartTime is kept.
        this.lastBlock = 0;
        timerThread = new TimerThread();
        timerThread.setRunning(true);
        timerThread.start();
    }

    public void stopTimer() {
        if (timerThread == null) return;
        timerThread.setRunning(false);
        try {
            // Waits at most 1 s, the length of one sleep in the loop, so the thread may still be
            // finishing when this returns.
            timerThread.join(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        stopTimer();
    }

    /**
     * Callbacks run on whichever thread calls tick or updateState, the timer thread included,
     * while this timer's lock is held.
     */
    public interface TimerListener {
        void onPending();

        void onBlockChanged(int dayCount);

        void onNotified(boolean weAreBehind);

        void onRest();
    }

    public enum SolveState {
        not_solved(0), to_next(1), sheduled(2), sheduled_before(3), over_time(4);
        private int code;

        private SolveState(int c) {
            code = c;
        }
    }

    public enum TimerMode {
        workout, rest, waitForCoach;
    }

    class TimerThread extends Thread {
        /**
         * volatile, so a setRunning call from another thread is seen at the next loop check.
         */
        private volatile boolean running = false;

        public void setRunning(boolean run) {
            running = run;
        }

        @Override
        public void run() {
            while (running) {
                synchronized (this) {
                    try {
                        tick();
                        // Each pass is one tick plus a 1 s sleep. An interrupt only cuts the sleep
                        // short, and the loop goes on.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            super.run();
        }
    }
}
