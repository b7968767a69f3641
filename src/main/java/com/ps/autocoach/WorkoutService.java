/*
 * Keeps widgets up to date by rebroadcasting workout state read from shared preferences. onCreate
 * schedules the next alarms through WorkoutScheduler, then loads the state and the notification
 * flag and broadcasts once. It then starts a Timer that broadcasts again every 10 seconds until
 * onDestroy cancels it. Each broadcast goes to the provider class and action that the subclass
 * supplies, with the last workout time, break settings, pattern and first scheduled index as
 * extras.
 */
package com.ps.autocoach;

import android.app.Service;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class WorkoutService extends Service {
	
	public static final String TAG = "WorkoutService";
	
	private static ArrayList<AppWidgetProvider> providers = new ArrayList<>();
	
	private boolean notificationEnabled = false;
	private Class<?> receiverClass = NotificationReceiver.class;
	private Class<?> notifierClass = NotificationReceiver.class;
	
	Context appContext = null;
	
	TimeFormatter timeFormatter = new TimeFormatter();
	
	private IBinder binder = new LocalBinder();
	
	int updateCount = 0;
	int notifyCount = 0;
	
	class LocalBinder extends Binder {
	}
	
	public void scheduleAlarms() {
		// Schedules the next alarms with the receiver and notifier classes, which subclasses may
		// override.
		new WorkoutScheduler().scheduleNext(appContext, getReceiverClass(), getNotifierClass());
	}
	
	private void broadcastState() {
		
		refreshState();
		
        // Preferences are reloaded on each call. The extra names are the ones
        // WidgetProvider.onReceive reads, and it uses them only when the action equals its own
        // getAction().
        Intent intent = new Intent(this, getWidgetProviderClass());
        
        intent.putExtra("widget_last_workout_time", lastWorkoutTime);
        intent.putExtra("widget_break_days", breakDays);
        intent.putExtra("widget_break_after_workout", breakAfterWorkout);
        intent.putExtra("widget_workout_pattern", workoutPattern);
        intent.putExtra("widget_first_sheduled", firstScheduled);
        intent.setAction(getAction());
        
            sendBroadcast(intent);
	}
	
	private void loadNotificationSetting() {
		SharedPreferences settings = getSharedPreferences("WidgetConfig", Context.MODE_PRIVATE);
		notificationEnabled = settings.getBoolean("key_notification", false);
	}
	
	
	Timer timer;
	
	
	private Long lastWorkoutTime = -1l;
	private int breakDays = 0;
	private boolean breakAfterWorkout = false;
	private String workoutPattern = "";
	private int firstScheduled = -1;
	
	
	
	protected abstract String getAction();

	public void loadPreferences() {
		
		try {
    		SharedPreferences prefs = getSharedPreferences("widget_preferneces", Context.MODE_PRIVATE);
    		lastWorkoutTime = prefs.getLong("workout_was_done_at", -1);
    		// A missing or non-positive time becomes the current time, as in
    		// WidgetProvider.loadPreferences.
    		if (lastWorkoutTime <= 0)
    			lastWorkoutTime = System.currentTimeMillis();
    		breakDays = prefs.getInt("break_days", 0);
    		breakAfterWorkout = prefs.getBoolean("break_afterworkout", false);
    		workoutPattern = prefs.getString("workout_pattern", "20;20;40;40");
    		firstScheduled = prefs.getInt("first_sheduled", -1);
    	} catch (Exception e) {
    		lastWorkoutTime = System.currentTimeMillis();
    		e.printStackTrace();
    	} 
		
	}

	protected Class<?> getReceiverClass() {
		return receiverClass;
	}
	
	protected Class<?> getNotifierClass() {
		return notifierClass;
	}
	
	protected abstract Class<?> getWidgetProviderClass();
	
	@Override
	public IBinder onBind(Intent intent) {
		// The binder exposes no methods.
		return binder;
	}
	
	@Override
	public void onCreate() {
		appContext = getApplicationContext();
		
        scheduleAlarms();
		
		refreshState();
		
	     loadNotificationSetting();

	     broadcastState();

		timer = new Timer();
		// The first run is immediate, then it repeats every 10 s on the timer's own thread.
		timer.schedule(new StateTimerTask(), 0, 10000);

		
	}
	
	private void refreshState() {
		loadPreferences();
	}

    class StateTimerTask extends TimerTask {

        @Override
        public void run() {
        	broadcastState();
        }
    }
    
	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}
	

}
