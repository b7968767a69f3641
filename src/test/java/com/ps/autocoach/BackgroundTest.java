/*
 * Exercises the app's background paths under Robolectric: the service the main screen starts, the
 * two alarm receivers scheduled through CoachTimer, the reminders they post, the boot receiver and
 * the big widget. State is seeded as the app saves it, in the widget_preferneces and
 * main_preferences files, the default preferences and the UserListDao table. Each test then reads
 * what the shadows recorded: scheduled alarms, broadcasts, started services and activities, and
 * posted notifications. Alarms are fired by instantiating the receiver their PendingIntent names,
 * and widget updates are delivered by calling BigSquatsWidget.onReceive directly.
 */
package com.ps.autocoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ps.squatcoach.BigSquatsWidget;
import com.ps.squatcoach.SquatsBootReceiver;
import com.ps.squatcoach.SquatsCoachActivityAutocoachMain;
import com.ps.squatcoach.SquatsNotification;
import com.ps.squatcoach.SquatsNotification_1;
import com.ps.squatcoach.SquatsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Alarms, reminders, boot, the service and the widget, each started where the system starts it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    static final long DAY = 24L * 60 * 60 * 1000;
    static final long HOUR = 60L * 60 * 1000;
    final Application app = RuntimeEnvironment.getApplication();

    /** The state the main screen saves for the widget and the alarms: the last workout and the next day. */
    void savedState(long doneAgo, int breakDays, int firstScheduled, String pattern) {
        // doneAgo is subtracted from the current time, so savedState(HOUR, ...) records a workout
        // done an hour ago. break_afterworkout is always true here, and commit() writes
        // synchronously, so a receiver called next reads the new values.
        app.getSharedPreferences("widget_preferneces", 0).edit()
                .putLong("workout_was_done_at", System.currentTimeMillis() - doneAgo).putInt("break_days", breakDays)
                .putBoolean("break_afterworkout", true).putInt("first_sheduled", firstScheduled)
                .putString("workout_pattern", pattern).commit();
    }

    List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // The alarms still pending in the shadow AlarmManager; the last test shows cancelled ones
        // are no longer listed.
        return Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Fires an alarm as the system does: its broadcast reaches the receiver it names. */
    static void fire(Context context, PendingIntent operation) throws Exception {
        // The saved intent's component names the receiver class. It is created through its
        // no-argument constructor and onReceive runs on the calling thread, so any notification it
        // posts can be read right after.
        Intent intent = Shadows.shadowOf(operation).getSavedIntent();
        ((android.content.BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance())
                .onReceive(context, intent);
    }

    String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = Shadows.shadowOf(manager).getAllNotifications();
        // Only the first posted notification is read; the result is null when none was posted,
        // which the settings test relies on.
        return all.isEmpty() ? null : String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void theServiceTheAppStartsSetsTwoAlarmsAndTheyPostTheReminder() throws Exception {
        // Three plan rows: the first, 5;60;, marked done, the second empty, the third 6;60;8;60;
        // not done.
        UserListDao dao = new UserListDao(app).open();
        for (String pattern : new String[]{"5;60;", "", "6;60;8;60;"}) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("workout", pattern);
            values.put("DONE", pattern.equals("5;60;") ? 1 : 0);
            dao.insert(values);
        }
        dao.close();
        // The last workout was twelve hours ago, and both notification switches are on.
        long done = System.currentTimeMillis() - 12 * HOUR;
        app.getSharedPreferences("main_preferences", 0).edit().putLong("workout_was_done_at", done).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("workout_notification", true)
                .putBoolean("workout_notification_1", true).commit();
        // Opening the main screen broadcasts a widget update and starts SquatsService; idling the
        // looper runs the posted work before the recorded broadcasts are read.
        Robolectric.buildActivity(SquatsCoachActivityAutocoachMain.class).setup();
        ShadowLooper.idleMainLooper();
        boolean widgetTold = false;
        for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
            widgetTold |= intent.getComponent() != null && intent.getComponent().getClassName().equals(BigSquatsWidget.class.getName())
                    && "com.ps.squats.updatefrom.config".equals(intent.getAction());
        }
        assertTrue(widgetTold);
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(SquatsService.class.getName(), service.getComponent().getClassName());
        // The alarms the main screen set are cancelled, so the two counted below are the service's.
        CoachTimer.cancelAlarms(app, SquatsNotification.class, SquatsNotification_1.class);
        // Creating and then destroying the service must be enough to leave its two alarms
        // scheduled; the alarms outlive the service.
        org.robolectric.android.controller.ServiceController<SquatsService> started =
                Robolectric.buildService(SquatsService.class, service).create();
        started.destroy();

        // One break day after a workout: the next is due two days after it.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        // Worked: done is now minus 12 h, so due is 36 h ahead and the earlier alarm six hours
        // before it, 30 h ahead, each within one minute.
        long due = done + 48 * HOUR;
        long[] times = {alarms.get(0).getTriggerAtMs(), alarms.get(1).getTriggerAtMs()};
        // Sorted because the shadow's list order is not the order the checks need.
        java.util.Arrays.sort(times);
        assertEquals(due - 6 * HOUR, times[0], 60000);
        assertEquals(due, times[1], 60000);

        // Both alarms are fired; the single reminder read afterwards must carry
        // notification_workout_1's text and open the main screen when tapped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            fire(app, alarm.operation);
        }
        assertEquals(app.getString(R.string.notification_workout_1), notificationText());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals(SquatsCoachActivityAutocoachMain.class.getName(),
                Shadows.shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmsAreSetOnlyWhileTheNextWorkoutIsAhead() {
        // Level 1, flagged: at half a day two alarms are expected, and at 1.8 and 2.5 days none.
        // Alarms are not cancelled between rounds, so the 0 expected in the second round also
        // requires scheduleAlarms to clear the two from the first.
        double[] daysAgo = {0.5, 1.8, 2.5};
        int[] expected = {2, 0, 0};
        for (int i = 0; i < daysAgo.length; i++) {
            CoachTimer timer = new CoachTimer(new CoachTimer.TimerListener() {
                public void onPending() { }
                public void onBlockChanged(int dayCount) { }
                public void onNotified(boolean weAreBehind) { }
                public void onRest() { }
            });
            timer.setLevel(1, true);
            timer.setStartTime(System.currentTimeMillis() - (long) (daysAgo[i] * DAY));
            timer.updateState(true);
            timer.scheduleAlarms(app, SquatsNotification.class, SquatsNotification_1.class);
            // The assertion message shows solveState when a count is wrong.
            assertEquals(timer.solveState + "", expected[i], alarms().size());
        }
        CoachTimer.cancelAlarms(app, SquatsNotification.class, SquatsNotification_1.class);
        assertEquals(0, alarms().size());
    }

    @Test
    public void remindersFollowTheSettingsAndThePlan() throws Exception {
        // With neither the workout_notification switch nor notification_to_show set, the type 0
        // reminder must post nothing.
        savedState(HOUR, 1, 0, "6;60;");
        Intent first = new Intent(app, SquatsNotification.class).putExtra("notification_type", 0);
        new SquatsNotification().onReceive(app, first);
        assertEquals(null, notificationText());

        // With the switch and the flag both set, the same intent now posts notification_workout.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("workout_notification", true).commit();
        app.getSharedPreferences("widget_preferneces", 0).edit().putBoolean("notification_to_show", true).commit();
        new SquatsNotification().onReceive(app, first);
        assertEquals(app.getString(R.string.notification_workout), notificationText());

        // The type 1 receiver, given first_sheduled -1 and an empty pattern, must post the text
        // asking for a plan to be generated.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("workout_notification_1", true).commit();
        savedState(HOUR, 1, -1, "");
        new SquatsNotification_1().onReceive(app, new Intent(app, SquatsNotification_1.class).putExtra("notification_type", 1));
        assertEquals(app.getString(R.string.notification_workout_generate), notificationText());
    }

    @Test
    public void bootStartsTheAppsService() {
        // A boot broadcast must start SquatsService.
        new SquatsBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(SquatsService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Counts broadcasts with the widget update action and checks that each is addressed to
     * BigSquatsWidget and carries the pattern savedState stored. The shadow keeps every broadcast,
     * so the count only grows during a test.
     */
    int widgetUpdates() {
        int sent = 0;
        for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("com.ps.squats.updatefrom.config".equals(intent.getAction())) {
                assertEquals(BigSquatsWidget.class.getName(), intent.getComponent().getClassName());
                assertEquals("6;60;8;60;", intent.getStringExtra("widget_workout_pattern"));
                sent++;
            }
        }
        return sent;
    }

    @Test
    public void theServiceSendsTheWidgetItsStateEveryTenSeconds() throws Exception {
        // The test waits in real time: until five seconds after the start it expects at least one
        // update, then exactly one more ten seconds later. If creating the service took over five
        // seconds, the negative sleep throws IllegalArgumentException.
        savedState(HOUR, 1, 2, "6;60;8;60;");
        long start = System.currentTimeMillis();
        org.robolectric.android.controller.ServiceController<SquatsService> service =
                Robolectric.buildService(SquatsService.class).create();
        Thread.sleep(5000 - (System.currentTimeMillis() - start));
        int first = widgetUpdates();
        assertTrue(first >= 1);
        Thread.sleep(10000);
        assertEquals(first + 1, widgetUpdates());
        service.destroy();
    }

    /** Pixels of the bars' colour in the picture the widget last posted. */
    int barPixels() {
        // Reads WidgetShadow's copy and counts only exact matches of g_barcolor, so pixels blended
        // at bar edges are not counted.
        android.graphics.Bitmap picture = WidgetShadow.posted;
        int bar = app.getResources().getColor(R.color.g_barcolor);
        int count = 0;
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                if (picture.getPixel(x, y) == bar) count++;
            }
        }
        return count;
    }

    /** Delivers the widget update the service broadcast last to the widget, as the system does. */
    void deliverServiceUpdate() {
        // The last recorded broadcast is taken as the service's update; any broadcast sent after
        // it would be delivered instead.
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        new BigSquatsWidget().onReceive(app, sent.get(sent.size() - 1));
    }

    @Test
    @Config(shadows = WidgetShadow.class)
    public void afterBootTheWidgetDrawsTheNextWorkoutsBarsOrNoPlanAndATapOpensTheApp() throws Exception {
        // A new process after boot: the launcher has not run and set its theme level.
        ReflectionHelpers.setStaticField(ActivityAutocoachMain.class, "level", 0);
        // Three days after a workout with one break day and 6;60;8;60; planned, the widget must
        // draw bars: more than 1000 pixels in the bar colour.
        savedState(3 * DAY, 1, 2, "6;60;8;60;");
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // One widget of the big layout is created, so the shadow inflates its views and
        // WidgetShadow has an image view to read.
        int id = Shadows.shadowOf(manager).createWidgets(BigSquatsWidget.class, R.layout.big_widget_initial_layout, 1)[0];

        new SquatsBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        org.robolectric.android.controller.ServiceController<SquatsService> service =
                Robolectric.buildService(SquatsService.class, Shadows.shadowOf(app).getNextStartedService()).create();
        deliverServiceUpdate();
        assertTrue(barPixels() > 1000);

        // An empty plan with first_sheduled -1; a fresh service is created and destroyed to send
        // the next update, which must draw no bar pixel at all.
        savedState(3 * DAY, 1, -1, "");
        service.destroy();
        Robolectric.buildService(SquatsService.class).create().destroy();
        deliverServiceUpdate();
        assertEquals(0, barPixels());

        // Clicking the widget root must fire the intent the widget set, and that intent starts the
        // main screen.
        Shadows.shadowOf(manager).getViewFor(id).findViewById(R.id.widget_root).performClick();
        assertEquals(SquatsCoachActivityAutocoachMain.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
