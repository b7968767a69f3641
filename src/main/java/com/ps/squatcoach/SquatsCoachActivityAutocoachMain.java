/*
 * Main screen that adapts ActivityAutocoachMain for squats. It sets the inherited tuning fields
 * and exercise name. It names the squat widget, service, alarm and reminder receivers and
 * fragments, and it sets theme level 2 through useSquatLevel in setupDependencies.
 */
package com.ps.squatcoach;

import android.content.Intent;
import android.os.Bundle;

import com.ps.autocoach.ActivityAutocoachMain;
import com.ps.autocoach.StatisticsFragment;
import com.ps.autocoach.ThemeColors;
import com.ps.autocoach.WorkoutFragment;

public class SquatsCoachActivityAutocoachMain extends ActivityAutocoachMain {

    @Override
    protected void initDataSources() {
        pingCount         = 5;
        restSeconds       = 350;
        // daysInWeek is also set to 10 again in setupLayout.
        daysInWeek        = 10;
        stepSize          = 1;
        restDuration      = 350;
        defaultRepGoal    = 25;
        defaultSetGoal    = 45;
        exerciseName      = "SquatsCoach";
    }

    @Override
    protected String getRatingUrl() {
        return "market://details?id=com.ps.squatcoach";
    }

    @Override
    protected void setupLayout() {
        daysInWeek        = 10;
    }

    ThemeColors loadTheme() {
      return ThemeColors.getInstance(this);
    }

    @Override
  public void openGenerateTraining() {
    // Request code 3 tags the result returned from the generator screen.
    startActivityForResult(new Intent(this, TrainingGeneratorActivity.class), 3);
  }

    @Override
    protected String getWidgetAction() {
        // This is the same action string that BigSquatsWidget and SquatsService use.
        return "com.ps.squats.updatefrom.config";
    }

    @Override
    protected Class<?> getWidgetProviderClass() {
        return BigSquatsWidget.class;
    }

    @Override
    protected Class<?> getServiceClass() {
        return SquatsService.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ThemeColors.getInstance runs before super.onCreate; the returned instance is not kept
        // here.
        loadTheme();
        super.onCreate(savedInstanceState);
        setupAds("ca-app-pub-0000000000000000~0000000000","ca-app-pub-0000000000000000/0000000000");
    }

    @Override
    protected void setupDependencies() {
        useSquatLevel();
    }

    /** The squat app's theme level; the widget sets it too, as it may draw where the launcher has not run. */
    static void useSquatLevel() {
        level = 2;
    }

    @Override
    protected Class<?> getAlarmReceiverClass() {
        // Alarms go to SquatsNotification and reminders to SquatsNotification_1; both open this
        // activity.
        return SquatsNotification.class;
    }

    @Override
    protected Class<?> getReminderReceiverClass() {
        return SquatsNotification_1.class;
    }

    @Override
    protected void createFragments() {
        // statsFragment is a StatisticsFragment here.
        planFragment = new SquatsWorkoutListActivity();
        workoutFragment = new WorkoutFragment();
        statsFragment = new StatisticsFragment();
    }
}
