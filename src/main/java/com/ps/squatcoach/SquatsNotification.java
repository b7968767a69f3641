/*
 * Alarm receiver that points the shared NotificationReceiver at the squat main activity.
 */
package com.ps.squatcoach;

import com.ps.autocoach.NotificationReceiver;

public class SquatsNotification extends NotificationReceiver {
  @Override
  protected Class<?> getActivityClass() {
    return SquatsCoachActivityAutocoachMain.class;
  }
}
