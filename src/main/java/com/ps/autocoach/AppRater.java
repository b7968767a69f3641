/*
 * Decides when to offer a rate-the-app dialog by counting launches and recording first-launch time
 * in shared preferences. maybeShowRateDialog checks every condition and then calls showRateDialog.
 * Both methods store the activity in a static field that isNetworkAvailable reads, so the network
 * check only works after one of them has run.
 */
package com.ps.autocoach;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;

public class AppRater
{
	private static String appName = "";
	private static AppCompatActivity activity;
	
	RateAppDialog dialog;
	String ratingUrl;
	
	public static boolean isNetworkAvailable()
	{
	    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}
	public AppRater(String ratingUrl)
	{
		this.ratingUrl = ratingUrl;
	}
	public void showRateDialog(AppCompatActivity act)
	{
	
		activity = act;
		appName = act.getString(R.string.app_name_full_adj);
		dialog = new RateAppDialog(act,ratingUrl);
		// An empty URL still builds the dialog but never shows it.
		if(ratingUrl.length()>0)
			dialog.show(activity.getSupportFragmentManager(), "Rate dialog");	
	}
	
	/**
	 * Both opt-out flags return before anything is written, so once either is set the launch count
	 * stops growing.
	 */
	public void maybeShowRateDialog(AppCompatActivity act,int availableWorkouts)
	{
		activity = act;
		SharedPreferences sp = activity.getSharedPreferences("main_preferences",Context.MODE_PRIVATE);
		
		Boolean dontshowagain = sp.getBoolean("dontshowagain", false);
		if(dontshowagain) return;
		
		if(sp.getBoolean("wasrated", false)==true) return; 
		
		
		int doneWorkouts = sp.getInt("done_workouts", 0);
		
		SharedPreferences.Editor editor = sp.edit();
		long launch_count = sp.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		
		Long date_firstLaunch = sp.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		
		long notToday = sp.getLong("not_today", 0);
		
		if(notToday==0)
		{
			// Backdating by one day lets the one-day check below pass on the first launch that
			// meets the other conditions.
			notToday = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
			editor.putLong("not_today",notToday);
		}
		
		// Wait at least 2 days before opening
		if (launch_count >= 2) {
			// Two days is 172,800,000 ms, which still fits in int arithmetic.
			if (System.currentTimeMillis() >= date_firstLaunch + (2 * 24 * 60 * 60 * 1000)) {
				// Ok ready to be shown
				
				if(System.currentTimeMillis()-notToday>= 24 * 60 * 60 * 1000)
				{			
					//Only when online, with more than two available workouts and at least one done
					if(isNetworkAvailable() && availableWorkouts > 2 && doneWorkouts>=1)
					{
						
						showRateDialog(activity);
					}
				}
			}
		}
		// commit writes synchronously, saving the count and dates whether or not the dialog
		// appeared.
		editor.commit();
	}
}
