/*
 * Home-screen widget that ties the shared WidgetProvider to the squat classes. It names the main
 * activity and SquatsService, and on refresh it sets the squat theme level. Its action string is
 * the same as the one in SquatsService and the main activity's getWidgetAction.
 */
package com.ps.squatcoach;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ps.autocoach.WidgetProvider;

public class BigSquatsWidget extends WidgetProvider {
  private static final String TAG = "BigSquatsWidget";

  @Override
  protected void prepareWidgetData() {
    // The base class reads providerClass to know which provider it serves.
    providerClass = BigSquatsWidget.class;
  }

  @Override
  protected void refreshWorkoutData() {
    SquatsCoachActivityAutocoachMain.useSquatLevel();
  }

  @Override
  protected Class<?> getActivityClass() {
    return SquatsCoachActivityAutocoachMain.class;
  }

  @Override
  protected Class<?> getServiceClass() {
    return SquatsService.class;
  }

  @Override
  protected String getAction() {
    return "com.ps.squats.updatefrom.config";
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Each broadcast is logged before the base class handles it.
    Log.i(TAG, "widget received signal...");
    super.onReceive(context, intent);
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    super.onUpdate(context,appWidgetManager,appWidgetIds);
  }

  @Override
  public IBinder peekService(Context context, Intent service) {
    return super.peekService(context, service);
  }
}
