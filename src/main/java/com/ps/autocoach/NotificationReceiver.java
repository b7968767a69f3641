/*
 * Posts at most one app notification per broadcast, which opens the main activity when tapped.
 * onReceive reads notification_type from the extras, and then initNotification sets up the
 * manager, builder and pending intent. loadPreferences reads the user switches and the one-shot
 * flags and clears the flag for this type, and buildNotification then decides whether to notify.
 * Because the flag is read before it is cleared, a later broadcast of the same type is skipped
 * unless the flag is stored as true again.
 */
package com.ps.autocoach;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;

public class NotificationReceiver extends BroadcastReceiver {

	
	public static final String TAG = NotificationReceiver.class.getSimpleName();
	
	static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM-dd");
	static TimeFormatter timeFormatter = new TimeFormatter();
	Context context;
	private int notificationType = 0;
	private NotificationManager notificationManager = null;
	private AlarmManager alarmManager = null;
	private PendingIntent pendingIntent = null;
	private boolean notificationToShow = false;
	private boolean notificationToShow1 = false;
	Class<?> activityClass = ActivityAutocoachMain.class;
	private boolean workoutNotification = false;
	private boolean workoutNotification1 = false;
	private int firstScheduled = -1;
	private long notificationTime = 0;
	private NotificationCompat.Builder builder;
	
	/**
	 * Removes every notification this app currently shows.
	 */
	public static void cancelNotifications(Context context) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
	
	
	private void initNotification() {
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		builder  = new NotificationCompat.Builder(context);
		Intent intent = new Intent(context, getActivityClass());
    	// Request code 0 with FLAG_UPDATE_CURRENT, so each broadcast reuses one PendingIntent
    	// instead of adding another.
    	pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private void buildNotification() {
			
    	builder.setSmallIcon(R.mipmap.ic_launcher);
    	builder.setContentTitle(context.getString(R.string.app_name));
    	
    	// Type 0 needs both its one-shot flag and the user's switch, and type 1 needs its own
    	// pair; any other type checks only the type 0 flag. Each skip returns before anything is
    	// posted.
    	switch (notificationType) {
    	case 0:
    		if (!notificationToShow) {
        		return;
        	}
    		if (workoutNotification == false) {
        		return;
        	}
    		builder.setContentText(context.getString(R.string.notification_workout));
    		break;
    	case 1: 
    		if (!notificationToShow1) {
    			return;
    		}
    		if (workoutNotification1 == false) {
    			return;
    		}
    		builder.setContentText(context.getString(R.string.notification_workout_1));
    		break;
    	default :
    		if (!notificationToShow) {
        		return;
        	}
    		builder.setContentText(context.getString(R.string.notification_workout));
    		break;
    	}
    	// Also applies when "first_sheduled" is absent, which defaults to -1, and replaces the
    	// text set above. Index 0 is a plan's first day.
    	if (firstScheduled < 0) {
    		builder.setContentText(context.getString(R.string.notification_workout_generate));
    	}
    	builder.setContentIntent(pendingIntent);
    	// Fixed id 0, so each notification replaces the one shown before.
    	notificationManager.notify(0, builder.getNotification());
	}
	
	private void loadPreferences() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		workoutNotification = settings.getBoolean("workout_notification", false);
		workoutNotification1 = settings.getBoolean("workout_notification_1", false);
        
		SharedPreferences widgetSettings = context.getSharedPreferences("widget_preferneces", Context.MODE_PRIVATE);
		firstScheduled = widgetSettings.getInt("first_sheduled", -1);
		notificationTime = widgetSettings.getLong("notification_time", 0);
		notificationToShow = widgetSettings.getBoolean("notification_to_show", true);
		notificationToShow1 = widgetSettings.getBoolean("notification_to_show_1", true);
		
		SharedPreferences.Editor editor = widgetSettings.edit();
		// Must run after notificationType is set, since it picks which flag to clear; any type
		// other than 0 clears the type 1 flag.
		if (notificationType == 0) {
			editor.putBoolean("notification_to_show", false);
		}
		else {
			editor.putBoolean("notification_to_show_1", false);
		}
		// commit writes synchronously, so the cleared flag is stored before buildNotification
		// posts anything.
		editor.commit();
	}
	
	/**
	 * Subclasses can override this to open a different activity.
	 */
	protected Class<?> getActivityClass() {
		return activityClass;
	}
	
	@Override
	public void onReceive(Context _context, Intent _intent) {
		
		context = _context;
		
		try {
			// With no extras, getExtras returns null; the exception that follows is caught, and
			// the type falls back to 0.
			Bundle extras = _intent.getExtras();
			notificationType = extras.getInt("notification_type", 0);
		}
		catch (Exception _ex) {
			notificationType = 0;
		}
		
		initNotification();
		
		loadPreferences();
		
		buildNotification();
	}

}
