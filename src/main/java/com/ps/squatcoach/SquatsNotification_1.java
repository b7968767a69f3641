/*
 * Reminder receiver, also the service's notifier, that opens the squat main activity.
 */
package com.ps.squatcoach;

import com.ps.autocoach.NotificationReceiver;

public class SquatsNotification_1 extends NotificationReceiver {
  @Override
  protected Class<?> getActivityClass() {
    return SquatsCoachActivityAutocoachMain.class;
  }
}
