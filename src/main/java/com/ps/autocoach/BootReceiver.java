/*
 * Broadcast receiver that starts the service from getServiceClass, WorkoutService here, for every
 * broadcast it gets, whatever the action.
 */
package com.ps.autocoach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    private Class<?> workoutServiceClass = WorkoutService.class;
    private Class<?> notificationReceiverClass = NotificationReceiver.class;

    /**
     * Protected, so a subclass can start a different service from the same onReceive.
     */
    protected Class<?> getServiceClass(){
        return workoutServiceClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, getServiceClass());
        context.startService(serviceIntent);
    }
}
