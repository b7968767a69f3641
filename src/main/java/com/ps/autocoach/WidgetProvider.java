/*
 * Draws workout-plan home screen widgets from state that arrives either in a broadcast from the
 * service or from shared preferences. onReceive chooses the source by action and feeds the time
 * and break settings to a CoachTimer. It caches the timer's remaining time and solve state, then
 * calls onUpdate. onUpdate runs the subclass hooks and starts the service. For each widget id it
 * then draws a plan, no-plan, loading or countdown image with a PlanWidgetRenderer, and pushes
 * RemoteViews built from that image. Enabling the widget starts the service; disabling it stops
 * the service unless notifications are on.
 */
package com.ps.autocoach;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

public abstract class WidgetProvider extends AppWidgetProvider {
	
	public static final String TAG = "WidgetProvider";
	
	Context context;
	int widgetCount = 0;
	int workoutCount = 0;
	private boolean notificationEnabled = false;
	
	WorkoutService service = null; 
	
	private static boolean widgetsUpdated = false;
	
	private Intent pendingIntentCache = null;
	/**
	 * These values are static, so every provider instance in the process shares them, and a value
	 * from one broadcast is still there for the next.
	 */
	private static long cachedTime = 0;
	private static String workoutPattern = "";
	private CoachTimer.SolveState state = CoachTimer.SolveState.not_solved;
	private int firstScheduled = -1;
	
	Class<?> activityClass = ActivityAutocoachMain.class;
	
	private void updateTracker(long lastWorkoutTime, int breakDays, boolean breakAfterWorkout) {
		// tick runs last so it sees the new start time and level.
		tracker.setStartTime(lastWorkoutTime);
		tracker.setLevel(breakDays, breakAfterWorkout);
		tracker.tick();
	}
	
	private static long lastWorkoutTime = -1;
	private static int breakDays = 0;
	private static boolean breakAfterWorkout = false;
	
	static TimeFormatter timeFormatter = new TimeFormatter();
	
	private PlanWidgetRenderer renderer = null;
	
	private Class<?> serviceClass = WorkoutService.class;
	
	private void loadNotificationSetting() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		notificationEnabled = settings.getBoolean("workout_notification", false);
	}
	
	RemoteViews buildViews(Context context) {
		this.context = context;
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.big_widget_initial_layout);
		
        switch(state) {
        case sheduled:
        	updateViews.setImageViewBitmap(R.id.widget_image, renderer.getBuffer());
        	break;
        	default: 
        		break;
        }

		// The image is the renderer's current buffer, so onUpdate must draw into the renderer
		// before calling this.
		updateViews.setImageViewBitmap(R.id.widget_image, renderer.getBuffer());
		
		Intent intent = new Intent(context, getActivityClass());
		// Tapping the widget root opens getActivityClass().
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		updateViews.setOnClickPendingIntent(R.id.widget_root, pIntent);
		return updateViews;
	}
	
    protected abstract void prepareWidgetData();

    public void loadPreferences(Context context) {
    	try {
    		SharedPreferences prefs = context.getSharedPreferences("widget_preferneces", Context.MODE_PRIVATE);
    		lastWorkoutTime = prefs.getLong("workout_was_done_at", -1);
        	
    		// A missing or non-positive stored time is replaced by the current time. An exception
    		// also falls back to the current time and leaves the other fields as they were.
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
	
	protected abstract void refreshWorkoutData();
	
	/**
	 * Every callback is empty; the widget only reads the tracker's state after tick.
	 */
	CoachTimer.TimerListener listener = new CoachTimer.TimerListener() {
		
		@Override
		public void onRest() {
			
		}
		
		@Override
		public void onPending() {
			
		}
		
		@Override
		public void onNotified(boolean indicated) {
			
		}
		
		@Override
		public void onBlockChanged(int numback) {
			
		}
	};
	
	CoachTimer tracker = new CoachTimer(listener);

	protected abstract String getAction();

	protected Class<?> getServiceClass() {
		return serviceClass; 
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onDisabled(Context context) {
		this.context = context;
		
		loadNotificationSetting();
		
		// The service is stopped unless workout notifications are on in the default preferences; a
		// failing stop is ignored.
		if (!notificationEnabled) {
			Intent intent = new Intent(context, getServiceClass());
			
			try {
				context.stopService(intent);
			} catch (Exception e) {
				
			}
			
		}
		
		super.onDisabled(context);
	}

    @Override
    public void onEnabled(Context context) {
		this.context = context;
		
		prepareWidgetData();
    	
    	Intent intent = new Intent(context, getServiceClass());
    	context.startService(intent);
		super.onEnabled(context);
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Widget ids come from the static providerClass, not from the runtime class.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, providerClass));
		
		// The service's own broadcast carries fresh state in its extras; any other broadcast
		// reloads state from preferences. Unlike the preference path, a missing time extra stays
		// -1.
		if (intent.getAction().equals(getAction())) {
			 lastWorkoutTime = intent.getLongExtra("widget_last_workout_time", -1);
			 breakDays = intent.getIntExtra("widget_break_days", 0);
			 breakAfterWorkout = intent.getBooleanExtra("widget_break_after_workout", false);
			 workoutPattern = intent.getStringExtra("widget_workout_pattern");
			 firstScheduled = intent.getIntExtra("widget_first_sheduled", -1);

	        updateTracker(lastWorkoutTime, breakDays, breakAfterWorkout);
	        cachedTime = tracker.getRemainingMillis();
	        state = tracker.solveState;
			 
			// getStringExtra returns null when the extra is absent, so an empty pattern is used
			// instead.
			if (workoutPattern == null) workoutPattern = "";
		} else {

			loadPreferences(context);
	        updateTracker(lastWorkoutTime, breakDays, breakAfterWorkout);
	        cachedTime = tracker.getRemainingMillis();
	        state = tracker.solveState;
			 
			if (workoutPattern == null) workoutPattern = "";
		}
		
        // Every broadcast redraws the widgets directly, before the base class dispatches the
        // standard widget actions.
        onUpdate(context, appWidgetManager, appWidgetIds);
		
		super.onReceive(context, intent);
	}

	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
        
        refreshWorkoutData();
		
		widgetsUpdated = true;
		this.context = context;
		
        prepareWidgetData();
        
		Intent intent = new Intent(context, getServiceClass());
		// The service is started on every update, even when there are no widget ids.
		context.startService(intent);
		
        final int N = appWidgetIds.length;
        if (N <= 0) return;
        
        for (int i=0; i<N; i++) {
	        
	        // A fresh 142 by 72 renderer for each widget, which draws using the widget's index.
	        this.renderer = new PlanWidgetRenderer(this.context, 142, 72, themeColors);
	        
            // The two scheduled states draw the pattern, the second with its flag set, or a
            // no-plan image when firstScheduled is negative. not_solved shows a loading image, and
            // any other state shows a countdown from cachedTime.
            switch(state) {
            case sheduled:
            	if (firstScheduled >= 0)
            		renderer.drawPlan(workoutPattern, false, i);
            	else renderer.drawNoPlan(i);
            	break;
            case sheduled_before:
            	if (firstScheduled >= 0)
            		renderer.drawPlan(workoutPattern, true, i);
            	else renderer.drawNoPlan(i);
            	break;
            case not_solved:
            	renderer.drawLoading(i);
            	break;
        default: 
            	renderer.drawWorkout(cachedTime, i);
            	break;
            }
            
            RemoteViews updateViews = buildViews(this.context);
	        appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
	        
	        // Released only after buildViews has read the buffer and the views have been pushed.
	        renderer.release();
        }
	}

	protected Class<?> getActivityClass() {
		return ActivityAutocoachMain.class;
	}
	
	protected static Class<?> providerClass = WidgetProvider.class;
	
	protected ThemeColors themeColors = null;
	
}
