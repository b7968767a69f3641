/*
 * Workout service for squats. It names BigSquatsWidget, SquatsNotification as its receiver and
 * SquatsNotification_1 as its notifier, and it uses the same update action as the widget and the
 * main activity.
 */
package com.ps.squatcoach;

import com.ps.autocoach.WorkoutService;

public class SquatsService extends WorkoutService {

  @Override
  protected Class<?> getWidgetProviderClass() {
    return BigSquatsWidget.class;
  }

  @Override
  protected Class<?> getReceiverClass() {
    return SquatsNotification.class;
  }

  @Override
  protected String getAction() {
    return "com.ps.squats.updatefrom.config";
  }

  @Override
  protected Class<?> getNotifierClass() {
    return SquatsNotification_1.class;
  }
}
