/*
 * Rebuilds timing state from the widget's shared preferences so a CoachTimer can schedule alarms.
 * scheduleNext reloads the preferences on every call and applies them to a timer whose listener
 * ignores every event. It then saves the remaining time and solve state and has the timer schedule
 * its alarms. The loaded values sit in static fields shared by all instances.
 */
package com.ps.autocoach;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Restores the saved workout state into a CoachTimer and re-arms its alarms.
 */
public class WorkoutScheduler
{
	public static final String TAG = "WorkoutScheduler";
	private CoachTimer.SolveState state = CoachTimer.SolveState.not_solved;
	
	private static long workoutDoneAt = -1;
	private static int breakDays = 0;
	
	private static boolean breakAfterWorkout = false;
	
	private static long breakTime = 0;
	
	private int firstScheduled = -1;

	CoachTimer.TimerListener noopListener = new CoachTimer.TimerListener()
	{
		@Override
		public void onRest()
		{
			
		}
		@Override
		public void onPending()
		{
			
		}
		@Override
		public void onBlockChanged(int currentBlock)
		{
			
		}
		@Override
		public void onNotified(boolean running)
		{
			
		}
	};

	CoachTimer timer = new CoachTimer(noopListener);
	
	/**
	 * The break-day count from preferences arrives here as level and goes to the timer with the
	 * break-after-workout flag.
	 */
	private void applyState(long startTime, int level, boolean breakAfterWorkout)
	{
		timer.setStartTime(startTime);
		timer.setLevel(level, breakAfterWorkout);
		timer.updateState(true);
	}
	
	public static void cancelAlarms(Context context, Class<?> alarmReceiver, Class<?> reminderReceiver)
	{
		CoachTimer.cancelAlarms(context, alarmReceiver, reminderReceiver);
	}
	
	public void loadPreferences(Context context)
	{
		try
		{
			SharedPreferences preferences = context.getSharedPreferences("widget_preferneces", Context.MODE_PRIVATE);
			workoutDoneAt = preferences.getLong("workout_was_done_at", -1);
			//If workout is not scheduled properly it's time of schedule
			if(workoutDoneAt<=0) workoutDoneAt = System.currentTimeMillis();
			breakDays = preferences.getInt("break_days", 0);
			
			
			breakAfterWorkout = preferences.getBoolean("break_afterworkout", false);
			this.firstScheduled = preferences.getInt("first_sheduled",-1);
		}
		catch(Exception ex)
		{
			workoutDoneAt = System.currentTimeMillis();
			ex.printStackTrace();
		}
	}
	
	public void scheduleNext(Context context, Class<?> alarmReceiver, Class<?> reminderReceiver)
	{
		loadPreferences(context);
		
		applyState(workoutDoneAt,breakDays,breakAfterWorkout);
		// Read after applyState so it reflects the restored start time and level.
		breakTime = timer.getRemainingMillis();
		Log.i(TAG, "Break time: " + breakTime);
		state = timer.solveState;
		timer.scheduleAlarms(context, alarmReceiver, reminderReceiver);
	}
	public WorkoutScheduler()
	{
		
	}
}
