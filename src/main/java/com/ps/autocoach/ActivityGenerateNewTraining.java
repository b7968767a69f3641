/*
 * Lets the user choose how the next block of push-up workouts is produced: copy the latest seven
 * stored workouts, generate a test plan, or generate a default plan. The new rows are appended to
 * the workout store through UserListDao. On creation it reads the saved maximum push-up count,
 * loads every stored row into existingWorkouts and derives a progress summary and a start index
 * from them. It then presets the effort indicator and the test switch from recent training volume.
 * The done button sets an OK result, saves the maximum, writes the new rows and finishes. Each
 * database helper opens and closes the DAO itself, so they run one after another.
 */
package com.ps.autocoach;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ActivityGenerateNewTraining extends AppCompatActivity
{
    /**
     * Bound in onCreate; intervalValue always shows the current maxPushups and is rewritten by
     * each dialog that changes it.
     */
    TextView intervalText;
    TextView intervalValue;
    TextView maximumTestText;
    TextView copyLastWeekText;

    /**
     * Set to white in onCreate before applyTheme uses it for the done button text.
     */
    int textColor;

    /**
     * Read as a percentage by both generators; its range narrows while the test switch is on, and
     * it becomes read-only while copying is on. It is looked up late in onCreate, and the switch
     * listeners reach it only from the setChecked call that follows or from user taps.
     */
    EffortIndicator effortIndicator;
    AppCompatButton doneButton;

    SwitchCompat copyLastWeekSwitch;
    SwitchCompat maximumTestSwitch;

    CardView copyWeekCard;
    CardView testCard;
    CardView intervalsCard;

    /**
     * While the test switch is on, the indicator is limited to the range from the lower edge of
     * the maintaining zone to the upper edge of the hard zone.
     */
    public static float testMinPercentage = HeartRateZones.Zone.maintaining.lower;
    public static float testMaxPercentage = HeartRateZones.Zone.hard.upper;

    /**
     * Used as both the name and the value of the extra on the result intent, so the caller can
     * tell that a new plan was written.
     */
    public static String newTrainingExtraKey = "new_training_generated";

    /**
     * Static, and overwritten on every onCreate with the result of
     * ActivityAutocoachMain.isLiteBuild.
     */
    public static boolean autocoachEnabled = true;

    UserListDao database;

    /**
     * Zero means no maximum is known yet and makes onCreate ask for one; the value is stored as a
     * string preference.
     */
    Integer maxPushups = 0;

    /**
     * Its listener updates maxPushups and the label but does not save; persistence happens when
     * the done button calls saveMaxPushups.
     */
    IntervalPickerDialog maxPushupsDialog;

    LinearLayout backgroundLayout;

    /**
     * Milliseconds since the epoch, read from the "workout_was_done_at" entry in main_preferences.
     */
    private long lastWorkoutTime;

    /**
     * Day offset passed to TrainingPlan; reloadState leaves it set to the result of
     * computeStartIndex.
     */
    private int generatorIndex;
    /**
     * Set by loadHistory when the store has no rows; it is passed to the generators and stops the
     * copy switch from staying on.
     */
    private boolean hasNoHistory = false;

    private float targetPercentage = 0f;
    private boolean testDue = false;

    /**
     * Can be replaced through setGenerator; it is used both for statistics in onCreate and for
     * plan generation.
     */
    TrainingPlan generator = new TrainingPlan();
    private ActivityAutocoachMain.WorkoutProgress workoutState;

    /**
     * Writes one row with the workout text and DONE flag and returns the DAO insert result. The
     * day_type column is written only for test workouts, and loadHistory maps it back with
     * fromCode. The caller must already have the DAO open.
     */
    private long saveWorkout(String workoutString, Workout.WorkoutType dayType, int done)
    {
        ContentValues newWorkoutValues = new ContentValues();
        newWorkoutValues.put("workout", workoutString);
        newWorkoutValues.put("DONE", done);
        if (dayType == Workout.WorkoutType.test)
        {
            newWorkoutValues.put("day_type", dayType.getCode());
        }
        return database.insert(newWorkoutValues);
    }

    /**
     * generatedWorkouts is a scratch list refilled by each generator. existingWorkouts holds every
     * stored row in cursor order, with each list position equal to that workout's planIndex.
     */
    ArrayList<Workout> generatedWorkouts;
    ArrayList<Workout> existingWorkouts;

    /**
     * Clears the scratch list and fills it with generateAltPlan, passing maxPushups,
     * generatorIndex, hasNoHistory and the indicator's current percentage. Each result is appended
     * as not done, while the DAO stays open for the whole pass.
     */
    private void generateTestPlan(float targetPercentage)
    {
        database.open();
        generatedWorkouts.clear();

        generator.generateAltPlan(generatedWorkouts, maxPushups, generatorIndex, hasNoHistory, effortIndicator.getValuePercentage());

        for (Workout w : generatedWorkouts)
        {
            saveWorkout(w.toString(), w.getType(), 0);
        }

        database.close();
    }

    /**
     * Walks the cursor backwards from the last row, collecting at most maxDays workouts newest
     * first. It then writes them in reverse, so the copies are appended in their original order.
     * With rows A to J and maxDays 7, it collects J down to D and writes D through J, each with
     * DONE 0.
     */
    private void copyRecentWorkouts(int maxDays)
    {
        database.open();
        generatedWorkouts.clear();

        String workoutText;
        Cursor res = database.queryAll();
        // On an empty cursor isBeforeFirst is true at once, so nothing is collected or written.
        res.moveToLast();
        int workoutNumber = 0;
        while(!res.isBeforeFirst())
        {
            long id = res.getLong(res.getColumnIndex("_id"));
            workoutText = res.getString(res.getColumnIndex("workout"));
            // The check comes after the row is read but before it is added, so collection stops
            // exactly at maxDays entries.
            if (workoutNumber >= maxDays)
            {
                break;
            }
            generatedWorkouts.add(new Workout(workoutText, id, workoutNumber, Workout.WorkoutState.sheduled));
            res.moveToPrevious();
            workoutNumber++;
        }
        res.close();

        // Write workouts in reverse
        for (int i = generatedWorkouts.size() - 1; i >=0; i--)
        {
            Workout w = generatedWorkouts.get(i);
            saveWorkout(w.toString(), w.getType(), 0);
        }

        database.close();
    }


    /**
     * Same flow as generateTestPlan, but filled by generatePlan instead of generateAltPlan.
     */
    private void generateDefaultPlan(float targetPercentage)
    {
        database.open();
        generatedWorkouts.clear();

        generator.generatePlan(generatedWorkouts, maxPushups, generatorIndex, hasNoHistory, effortIndicator.getValuePercentage());

        for (Workout w : generatedWorkouts)
        {
            saveWorkout(w.toString(), w.getType(), 0);
        }

        database.close();
    }

    /**
     * Maps an effort score to the midpoint of a heart-rate zone, partly at random.
     */
    private float chooseEffortPercentage(float targetEffort)
    {
        HeartRateZones.Zone target;

        // At a score of 2 or less, a random draw of at least 0.5 returns the hard midpoint
        // straight away; otherwise the score continues through the checks below.
        if (targetEffort <= 2.0)
        {
            if (!(Math.random() < 0.5))
            {
                target = HeartRateZones.Zone.hard;
                return target.midpoint();
            }
            HeartRateZones.Zone.overreaching.midpoint();
        }

        // Once maxPushups reaches the plan's switch threshold, the score is lowered by one, which
        // shifts it toward easier zones. For example, 5.5 becomes 4.5 and lands in improving
        // instead of maintaining.
        if (maxPushups >= TrainingPlan.switchThreshold)
        {
            targetEffort -= 1;
        }

        // At a score of 3 or less, about 80% of draws pick hard and the rest pick rest. Up to 5
        // gives improving, up to 6 gives maintaining, and anything higher gives rest.
        if (targetEffort <= 3)
        {
            if (!(Math.random() < 0.2))
            {
                target = HeartRateZones.Zone.hard;
            }
            else
            {
                HeartRateZones.Zone.overreaching.midpoint();
                target = HeartRateZones.Zone.rest;
            }
        }
        else if (targetEffort <= 5)
        {
            target = HeartRateZones.Zone.improving;
        }
        else if (targetEffort <= 6)
        {
            target = HeartRateZones.Zone.maintaining;
        } else
        {
            target = HeartRateZones.Zone.rest;
        }

        return target.midpoint();
    }

    /**
     * Colours come from the ThemeColors instance. All views must already be bound, so onCreate
     * calls this only after every findViewById.
     */
    public void applyTheme()
    {
        ThemeColors colors = ThemeColors.getInstance(this);

        // A single empty state set matches every state, so the button tint is one fixed colour.
        int states [][] = new int[][] {new int[] {}};
        ColorStateList button_bkg_color = new ColorStateList(states, new int[] {colors.getButtonColor()});
        ColorStateList checked_bkg_color = new ColorStateList(states, new int[] {colors.getTextColorIndicated()});

        colors.applyStatusBar(this);
        colors.styleActionBar(getSupportActionBar(), this);

        backgroundLayout.setBackgroundColor(colors.getLayoutBackground());
        doneButton.setTextColor(textColor);

        intervalsCard.setCardBackgroundColor(colors.getCardBackground());
        testCard.setCardBackgroundColor(colors.getCardBackground());
        copyWeekCard.setCardBackgroundColor(colors.getCardBackground());

        intervalText.setTextColor(colors.getTextColorPrimary());
        intervalValue.setTextColor(colors.getTextColorPrimary());

        // The first entry matches unchecked and the second checked. The thumb therefore switches
        // between the primary and indicated text colours, while the track keeps the start-gradient
        // colour in both states.
        int [][] swColorStates =
                {
                new int [] { - android.R.attr.state_checked },
                new int [] { android.R.attr.state_checked },
        };

        int [] swThumbColor = { Color.BLACK, Color.BLACK };
        int [] swTrackColor = { Color.BLUE, Color.BLUE };

        swThumbColor[0] = colors.getTextColorPrimary();
        swThumbColor[1] = colors.getTextColorIndicated();

        swTrackColor[0] = colors.getStartGradient();
        swTrackColor[1] = colors.getStartGradient();

        // The drawables are wrapped so DrawableCompat can apply tint lists on older platform
        // versions as well.
        Drawable thumbDrawable = DrawableCompat.wrap(maximumTestSwitch.getThumbDrawable());
        DrawableCompat.setTintList(thumbDrawable, new ColorStateList(swColorStates, swThumbColor));
        Drawable trackDrawable = DrawableCompat.wrap(maximumTestSwitch.getTrackDrawable());
        DrawableCompat.setTintList(trackDrawable, new ColorStateList(swColorStates, swTrackColor));
        thumbDrawable = DrawableCompat.wrap(copyLastWeekSwitch.getThumbDrawable());
        DrawableCompat.setTintList(thumbDrawable, new ColorStateList(swColorStates, swThumbColor));
        trackDrawable = DrawableCompat.wrap(copyLastWeekSwitch.getTrackDrawable());
        DrawableCompat.setTintList(trackDrawable, new ColorStateList(swColorStates, swTrackColor));

        doneButton.setSupportBackgroundTintList(button_bkg_color);

    }

    /**
     * Affects only calls made after the replacement, including the statistics and generation
     * paths.
     */
    protected void setGenerator(TrainingPlan generator)
    {
        this.generator = generator;
    }

    private void resetSession()
    {

    }

    /**
     * Reads the stored time, using the current time when the entry is absent, so any positive
     * result returns early. Only a stored value of zero or less is replaced by the current time
     * and committed. If reading preferences throws, the current time is used and nothing is saved.
     */
    public void loadLastWorkoutTime()
    {
        SharedPreferences prefs = null;
        try
        {
            prefs = getSharedPreferences("main_preferences", Context.MODE_PRIVATE);
            lastWorkoutTime = prefs.getLong("workout_was_done_at", System.currentTimeMillis());

            if (lastWorkoutTime > 0) return;

            SharedPreferences.Editor editor = prefs.edit();
            // Write last Workout time if it's not there
            try
            {
                lastWorkoutTime = System.currentTimeMillis();
                editor.putLong("workout_was_done_at", lastWorkoutTime);
                editor.commit();
            }
            catch (Exception e)
            {
            }
        } catch (Exception e)
        {
            lastWorkoutTime = System.currentTimeMillis();
        }
    }

    /**
     * The maximum is stored as a string. A missing entry yields "0", and a value that fails to
     * parse also falls back to 0.
     */
    private void loadMaxPushups()
    {
        try
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String mPushups = prefs.getString("maximum_pushups", "0");
            maxPushups = Integer.parseInt(mPushups);
        } catch (Exception e)
        {
            maxPushups = 0;
        }
    }

    /**
     * Returns the total number of stored rows; generateWorkouts uses it to stamp the workout time
     * before the very first plan is written.
     */
    private int countWorkouts()
    {
        database.open();
        Cursor res = database.queryAll();
        int count = res.getCount();
        res.close();
        database.close();
        return count;
    }

    /**
     * Records the current time as the workout time, in the same main_preferences entry that
     * loadLastWorkoutTime reads.
     */
    private void saveLastWorkoutTime()
    {
        SharedPreferences prefs = this.getSharedPreferences("main_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long time = System.currentTimeMillis();
        editor.putLong("workout_was_done_at", time);
        editor.commit();
    }

    /**
     * Rebuilds existingWorkouts from every row, giving each workout its row position as planIndex.
     * DONE 0 maps to scheduled and 2 to timePoint. Any other value maps to done, unless the
     * workout has no sets, in which case it is demoted to scheduled.
     */
    private void loadHistory()
    {
        database.open();
        String workoutText;

        Workout workout;
        Cursor res = database.queryAll();

        existingWorkouts.clear();
        // For an empty cursor isAfterLast is true, so the loop body never runs and the list stays
        // empty.
        res.moveToFirst();

        if (res.getCount() == 0)
        {
            hasNoHistory = true;
        }
        else
        {
            hasNoHistory = false;
        }

        int workoutNumber = 0;

        while (!res.isAfterLast())
        {
            long id = res.getLong(res.getColumnIndex("_id"));
            int done = res.getInt(res.getColumnIndex("DONE"));
            workoutText = res.getString(res.getColumnIndex("workout"));
            int dayType = res.getInt(res.getColumnIndex("day_type"));

            // The default label sits before case 2, but Java still matches 2 to its own case, so
            // only values other than 0 and 2 reach the default branch.
            switch (done)
            {
                case 0: workout = new Workout(workoutText, id, workoutNumber, Workout.WorkoutState.sheduled);
                        break;
                default: workout = new Workout(workoutText, id, workoutNumber, Workout.WorkoutState.done);
                        if ( workout.getSetCount() == 0)
                        {
                            workout.setState(Workout.WorkoutState.sheduled);
                        }
                        break;
                case 2: workout = new Workout(workoutText, id, workoutNumber, Workout.WorkoutState.timePoint);
                        break;
            }

            Workout.WorkoutType storedType = Workout.WorkoutType.fromCode(dayType);
            // A stored test marker is applied only to workouts that have sets; empty rows keep the
            // type their text produced.
            if (storedType == Workout.WorkoutType.test &&
                    workout.getSetCount() > 0)
            {
                workout.setType(Workout.WorkoutType.test);
            }

            existingWorkouts.add(workout);
            workoutNumber++;
            res.moveToNext();
        }

        res.close();
        database.close();

    }

    /**
     * Scans forward, remembering the latest done workout with sets, and stops at the first
     * scheduled workout with sets. This relies on planIndex equalling the list position, as set by
     * loadHistory.
     */
    private ActivityAutocoachMain.WorkoutProgress buildWorkoutState()
    {
        boolean breakAfterWorkout = false;

        Workout nextScheduledWorkout = null;
        Workout lastDoneWorkout = null;

        for (int i = 0; i < existingWorkouts.size(); i++)
        {
            Workout workout = existingWorkouts.get(i);
            if (workout.getState() == Workout.WorkoutState.done &&
                    workout.getSetCount() > 0)
            {
                lastDoneWorkout = workout;
            }
            if (workout.getState() == Workout.WorkoutState.sheduled &&
                    workout.getSetCount() > 0)
            {
                nextScheduledWorkout = workout;
                break;
            }
        }

        ActivityAutocoachMain.WorkoutProgress wkState = new ActivityAutocoachMain.WorkoutProgress();

        // breakDayCount is the number of rows between the two anchors. With the last done workout
        // at 3 and the next scheduled one at 6, the result is 2 break days, firstScheduledIndex 6
        // and doneIndex 3. If nothing is scheduled among 10 rows and the last done workout is at
        // 7, the count is 2.
        if (lastDoneWorkout != null)
        {
            // The last done workout is defined
            breakAfterWorkout = true;
            if (nextScheduledWorkout != null)
            {
                // found next scheduled workout
                wkState.breakDayCount = (nextScheduledWorkout.planIndex - lastDoneWorkout.planIndex) - 1;
                wkState.firstScheduledIndex = nextScheduledWorkout.planIndex;
            }
            else
            {
                // No scheduled workout
                wkState.breakDayCount = (existingWorkouts.size() - lastDoneWorkout.planIndex - 1);
                wkState.firstScheduledIndex = -1;
            }
            wkState.doneIndex = lastDoneWorkout.planIndex;
        }
        else
        {
            // Last done workout is not defined
            if(nextScheduledWorkout != null)
            {
                wkState.breakDayCount = nextScheduledWorkout.planIndex;
                wkState.firstScheduledIndex = nextScheduledWorkout.planIndex;
            }
            else
            {
                // No scheduled work out
                wkState.breakDayCount = existingWorkouts.size();
                wkState.firstScheduledIndex = -1;
            }
            wkState.doneIndex = -1;
        }

        wkState.breakAfterWorkout = breakAfterWorkout;
        return wkState;
    }

    /**
     * Order matters: the history must be loaded before the state is built, and the workout time
     * must be known before elapsed days are computed.
     */
    private void reloadState()
    {
        loadHistory();
        loadLastWorkoutTime();
        workoutState = buildWorkoutState();
        generatorIndex = CoachTimer.calculateElapsedDays(lastWorkoutTime, workoutState.breakAfterWorkout);
        generatorIndex = computeStartIndex();
    }

    /**
     * Finds the last workout with sets by scanning backwards; after the break, index still points
     * at it. If no workout has sets, the result is 0.
     */
    private int computeStartIndex()
    {
        Workout workout;
        Workout lastWorkout = null;

        // Find the last non empty workout
        int index = 0;

        for (index = existingWorkouts.size() - 1; index >= 0; index--)
        {
            workout = existingWorkouts.get(index);
            if (workout.getSetCount() > 0)
            {
                // We have found the last non empty workout, save it
                lastWorkout = workout;
                break;
            }
        }

        if (lastWorkout == null)
        {
            return 0;
        }

        int startIndex = 0;

        // For a done or timePoint workout, the result is the larger of elapsedDays - 2 and the
        // number of rows after it. With 10 rows, the last workout with sets at 6 gives an offset
        // of 3, and 8 elapsed days gives 6. A scheduled workout simply gives the offset.
        if (lastWorkout.getState() != Workout.WorkoutState.sheduled)
        {
            int elapsedDays = CoachTimer.calculateElapsedDays(lastWorkoutTime, false);
            int lastWorkoutOffset = existingWorkouts.size() - 1 - index;
            if (elapsedDays - 2 > lastWorkoutOffset)
            {
                startIndex = elapsedDays - 2;
            }
            else
            {
                startIndex = lastWorkoutOffset;
            }
        }
        else
        {
            startIndex = existingWorkouts.size() - 1 - index;
        }

        return startIndex;
    }

    /**
     * Wraps the message in white HTML for WebViewDialog; the same HTML string doubles as the
     * fragment tag.
     */
    private void showNoDataDialog()
    {
        String noDataToCopy = "<html><body>" +
                " <span style=\"color:white\">" +
                getString(R.string.no_data_to_copy_generator_activity) +
                "</span></body></html>";

        String h = getString(R.string.help);
        WebViewDialog wvdlg = new WebViewDialog(this, h, noDataToCopy);
        wvdlg.show(getSupportFragmentManager(), noDataToCopy);
    }

    /**
     * Offers ActivityAutocoachMain.defaultRepGoal as the starting value. On confirmation it
     * updates the field and the label and saves at once, so the choice survives even if the user
     * leaves without pressing done.
     */
    private void showMaxPushupsRequest()
    {
        String caption = getString(R.string.app_name);

        String reqMaxPushups = "<html><body>" +
                    " <span style=\"color:yellow\">" +
                    getString(R.string.max_pushups_request) +
                    "</span></body></html>";

        String addInfo = "<html><body>" +
                " <span style=\"color:white\">" +
                getString(R.string.max_pushups_request_add) +
                "</span></body></html>";

        QuestionDialog q = new QuestionDialog(this, caption, reqMaxPushups, addInfo, 0, ActivityAutocoachMain.defaultRepGoal, new QuestionDialog.QuantitySetListener()
        {
            @Override
            public void onQuantitySet(int newValue, int additionalValue)
            {
                maxPushups = newValue;
                intervalValue.setText("" + maxPushups);
                saveMaxPushups();
            }
        });
        q.show(getSupportFragmentManager(), "");
    }

    /**
     * Same as the request dialog, but it starts from the current maxPushups and has a three-part
     * coloured message.
     */
    private void showMaxPushupsChange()
    {
        String caption = getString(R.string.app_name);

        String addInfo = "<html><body>" +
                " <span style=\"color:white\">" +
                getString(R.string.max_pushups_change_0) + "<span style=\"color:yellow\">" +
                getString(R.string.max_pushups_change_1) + "<span style=\"color:white\">" +
                getString(R.string.max_pushups_change_2) + "</span></body></html>";

        QuestionDialog q = new QuestionDialog(this, caption, addInfo, "", 0, maxPushups, new QuestionDialog.QuantitySetListener()
        {
            @Override
            public void onQuantitySet(int newValue, int additionalValue)
            {
                maxPushups = newValue;
                intervalValue.setText("" + maxPushups);
                saveMaxPushups();
            }
        });
        q.show(getSupportFragmentManager(), "");
    }

    /**
     * Saved as a string so that loadMaxPushups can parse it back; any failure is ignored.
     */
    private void saveMaxPushups()
    {
        try
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("maximum_pushups", maxPushups.toString());
            editor.commit();
        } catch (Exception e)
        {
        }
    }

    /**
     * Builds a help page of two HTML bullet lists, each with its own title string.
     */
    private void showHelp()
    {
        String title = "<html><body> <span style=\"color:white\">" +
                getString(R.string.generator_help_title_0) +
                "<UL>" +
                "<LI>" + getString(R.string.generator_help_0)+
                "<LI>" + getString(R.string.generator_help_1)+
                "<LI>" + getString(R.string.generator_help_2) +
                "</UL>" +
                getString(R.string.generator_help_title_1) +
                "<UL>" +
                "<LI>" + getString(R.string.generator_help_0a)+
                "<LI>" + getString(R.string.generator_help_1a)+
                "<LI>" + getString(R.string.generator_help_2a) +
                "<LI>" + getString(R.string.generator_help_3a) +
                "<LI>" + getString(R.string.generator_help_4a) +
                "</UL>" + "</span></body></html>";

        WebViewDialog wvdlg = new WebViewDialog(this, "Help", title);
        wvdlg.show(getSupportFragmentManager(), title);
    }

    /**
     * Blends the two most recent weeks, with the earlier week at half weight, and adds a break
     * term scaled by 0.8. For example, take a previous week with count 4, total 10 and break 1,
     * and a last week with count 2, total 16 and break 2. The effort is (20+32)/6 ≈ 8.67, the
     * break term is (2+4)·0.8/6 = 0.8, and the score is about 9.47. With no counts at all, the
     * score is 2 + 2 = 4.
     */
    private float computeTargetEffort()
    {
        TrainingPlan.PlanSummary trainingPrev = getPreviousStats();
        TrainingPlan.PlanSummary trainingLast = getRecentStats();

        float targetEffort = 2.0f;
        float targetBreak = 2.0f;
        float combinedWeight = (float)(trainingPrev.count + trainingLast.count);

        if (combinedWeight > 0)
        {
            targetEffort = (0.5f * (float) trainingPrev.count * trainingPrev.totalQuantity + (float) trainingLast.count * trainingLast.totalQuantity);
            targetEffort /= combinedWeight;

            targetBreak = (0.5f * (float) trainingPrev.count * trainingPrev.averageBreak + (float) trainingLast.count * trainingLast.averageBreak) * 0.8f;
            targetBreak /= combinedWeight;
        }

        targetEffort += targetBreak;

        return targetEffort;
    }

    /**
     * Summarises the last seven entries of the merged list, measured against maxPushups.
     */
    private TrainingPlan.PlanSummary getRecentStats()
    {
        ArrayList<Workout> allWorkouts;
        allWorkouts = generator.mergeAll(existingWorkouts);
        return generator.summarizeRange(allWorkouts, allWorkouts.size() - 7, allWorkouts.size(), maxPushups);
    }

    /**
     * Summarises the seven entries before the latest seven, the window 14 to 7 from the end.
     */
    private TrainingPlan.PlanSummary getPreviousStats()
    {
        ArrayList<Workout> allWorkouts;
        allWorkouts = generator.mergeAll(existingWorkouts);
        return generator.summarizeRange(allWorkouts, allWorkouts.size() - 14, allWorkouts.size() - 7, maxPushups);
    }

    /**
     * Scans backwards for the latest test workout, down to index 1. If none is found,
     * lastTestIndex stays 0. The result is true when more than 20 rows follow that point. With 30
     * rows and the last test at 12, the gap is 18 and the result is false. With 25 rows and no
     * test, the result is true.
     */
    private boolean needsTestWorkout()
    {
        int index = 0;
        int lastTestIndex = 0;

        for (index = existingWorkouts.size() - 1; index > 0; index--)
        {
            if(existingWorkouts.get(index).getType() == Workout.WorkoutType.test)
            {
                lastTestIndex = index;
                break;
            }
        }
        return (existingWorkouts.size() - lastTestIndex) > 20;
    }

    /**
     * Copying takes priority over the test switch, and exactly one path writes rows. If the store
     * is empty, the workout time is stamped first so elapsed-day counts later start from this
     * plan.
     */
    public void generateWorkouts()
    {
        float targetEffort = effortIndicator.getValuePercentage();
        boolean makeTest = maximumTestSwitch.isChecked();
        boolean copyWeek = copyLastWeekSwitch.isChecked();

        int workoutCount = countWorkouts();
        if (workoutCount <= 0) saveLastWorkoutTime();

        if (copyWeek)
        {
            copyRecentWorkouts(7);
        }
        else
        {
            if (makeTest)
            {
                generateTestPlan(targetEffort);
            }
            else
            {
                generateDefaultPlan(targetEffort);
            }
        }
    }

    /**
     * The DAO and lists must exist before reloadState, and reloadState must run before
     * computeTargetEffort, which reads existingWorkouts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        boolean makeTest = false;

        super.onCreate(savedInstanceState);

        autocoachEnabled = ActivityAutocoachMain.isLiteBuild(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.generate_new_workout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backgroundLayout = (LinearLayout) findViewById(R.id.main_background);

        this.database = new UserListDao(this);
        generatedWorkouts = new ArrayList<Workout>();
        existingWorkouts = new ArrayList<Workout>();

        loadMaxPushups();
        // The dialog is shown asynchronously, so reloadState and the effort calculation below
        // still run with a maximum of 0.
        if (maxPushups == 0) showMaxPushupsRequest();
        reloadState();

        textColor = Color.WHITE;

        doneButton = (AppCompatButton)findViewById(R.id.button_done);
        maximumTestSwitch = (SwitchCompat) findViewById(R.id.maximum_test);
        copyLastWeekSwitch = (SwitchCompat) findViewById(R.id.copy_last_week);

        intervalsCard = (CardView) findViewById(R.id.card_intervals);
        testCard = (CardView) findViewById(R.id.card_test);
        copyWeekCard = (CardView) findViewById(R.id.card_copyweek);

        intervalsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showMaxPushupsChange();
            }
        });

        intervalText = (TextView)findViewById(R.id.interval_text);
        intervalValue = (TextView)findViewById(R.id.interval_value);
        intervalText.setText(getString(R.string.week_generator_max_pushups));
        intervalValue.setText("" + maxPushups);

        maximumTestText = (TextView) findViewById(R.id.maximum_test_text);
        copyLastWeekText = (TextView) findViewById(R.id.copy_last_week_text);
        maximumTestText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                maximumTestSwitch.setChecked(!maximumTestSwitch.isChecked());
            }
        });


        maximumTestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    effortIndicator.setMinimumPercentage(testMinPercentage);
                    effortIndicator.setMaximumPercentage(testMaxPercentage);
                }
                else
                {
                    effortIndicator.setMinimumPercentage(0);
                    effortIndicator.setMaximumPercentage(100);
                }
            }
        });

        copyLastWeekSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                // With no history there is nothing to copy, so switching on is forced back off,
                // once, and the effort indicator stays editable.
                if (hasNoHistory && isChecked)
                {
                    showNoDataDialog();
                    copyLastWeekSwitch.setChecked(false);
                }
                else
                {
                    effortIndicator.setReadOnly(isChecked);
                }
            }
        });

        copyLastWeekText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A tap on the label toggles the switch, but with no history it shows the notice
                // and keeps the switch off.
                if (hasNoHistory)
                {
                    showNoDataDialog();
                    copyLastWeekSwitch.setChecked(false);
                }
                else
                {
                    copyLastWeekSwitch.setChecked(!copyLastWeekSwitch.isChecked());
                }
            }
        });

        // The result intent is the activity's own launch intent with the extra added. It is set
        // before generation, and finish follows last.
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent trainingsIntent = getIntent();
                trainingsIntent.putExtra(newTrainingExtraKey, newTrainingExtraKey);
                setResult(Activity.RESULT_OK, trainingsIntent);

                resetSession();
                saveMaxPushups();
                generateWorkouts();
                finish();
            }
        });

        maxPushupsDialog = new IntervalPickerDialog(this, maxPushups, ActivityAutocoachMain.getStepSize(), ActivityAutocoachMain.getRestDuration(), getString(R.string.app_name), new IntervalPickerDialog.IntervalSetListener()
        {
            @Override
            public void onIntervalSet(int newInterval)
            {
                maxPushups = newInterval;
                intervalValue.setText("" + maxPushups);
            }
        });

        effortIndicator = (EffortIndicator)findViewById(R.id.effortindicator_id);

        // Needs both maxPushups and the history loaded above.
        targetPercentage = chooseEffortPercentage(computeTargetEffort());
        testDue = needsTestWorkout();

        if (testDue) makeTest = true;

        // Turning the switch on fires its listener, which narrows the indicator range before the
        // target percentage is applied on the next line.
        maximumTestSwitch.setChecked(makeTest);
        effortIndicator.setValuePercentage(targetPercentage);
        effortIndicator.invalidate();

        applyTheme();


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    /**
     * Item id 0 opens help and item id 1 opens the maximum push-up dialog, matched in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add(1, 0, 1, R.string.help)
                .setIcon(R.drawable.ic_action_help)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(0, 1, 1, R.string.action_personal_preferences)
                .setIcon(R.drawable.ic_action_personal_information)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    protected void onDestroy()
    {
        // The indicator is released before the superclass tears down the activity.
        effortIndicator.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case 0:
                showHelp();
                return true;
            case 1:
                showMaxPushupsChange();
                return true;
            // After onBackPressed, the home case still falls through to the superclass handler.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
