/*
 * These tests open TrainingGeneratorActivity from a freshly launched main screen and answer its
 * questions. They then move its effort gauge and its switches, and finish it with the done button.
 * open() takes one of two routes. When the workout surface is waiting for a coach it taps the
 * surface's newPlanButton; otherwise it uses the plan screen's menu item 1. Both routes end in
 * Drive.open on the activity started for a result. done() then hands the generator's result to
 * main, and after that the stored rows show the new plan. The stored maximum setting and the done
 * days seeded before launch decide what the generator asks and presets.
 */
package com.ps.squatcoach;

import static com.ps.squatcoach.Drive.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;

import com.ps.autocoach.EffortIndicator;
import com.ps.autocoach.HeartRateZones;
import com.ps.autocoach.IntervalPickerDialog;
import com.ps.autocoach.QuestionDialog;
import com.ps.autocoach.R;
import com.ps.autocoach.WebViewDialog;
import com.ps.autocoach.WorkoutSurface;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The plan generator, opened from the workout screen's "new plan" button. */
@RunWith(RobolectricTestRunner.class)
public class GeneratorTest {
    /**
     * Assigned in open(); done() hands the generator's result back to this activity.
     */
    SquatsCoachActivityAutocoachMain main;

    TrainingGeneratorActivity open() throws Exception {
        main = AppStart.launch(1500);
        // The surface state decides the route. With no training planned the surface waits for a
        // coach and offers its own button; otherwise the generator is reached through the plan
        // screen's menu.
        if (Drive.surface(main).getState() == WorkoutSurface.WorkoutState.waitingForCoach) {
            Drive.tap(main, "newPlanButton");
        } else {
            Drive.drawer(main, R.id.id_plan_fragment);
            Shadows.shadowOf(main).clickMenuItem(1);
        }
        return Drive.open(main, TrainingGeneratorActivity.class);
    }

    void done(TrainingGeneratorActivity generator) throws InterruptedException {
        // Pressing done must finish the generator, and only then is its result passed back to
        // main.
        generator.findViewById(R.id.button_done).performClick();
        assertTrue(generator.isFinishing());
        Drive.giveBack(main, generator);
    }

    /**
     * The effort gauge whose percentage the generator uses for the new plan.
     */
    static EffortIndicator gauge(TrainingGeneratorActivity generator) {
        return generator.findViewById(R.id.effortindicator_id);
    }

    @Test
    public void theMaximumIsAskedFirstThenDoneStoresTheNewPlanAndTheMainScreenShowsIt() throws Exception {
        TrainingGeneratorActivity generator = open();
        // With no maximum stored, the generator asks for it first through QuestionDialog.
        QuestionDialog question = Drive.dialog(generator, QuestionDialog.class);
        question.getView().findViewById(R.id.card_intervals).performClick();
        AppStart.run(300);
        IntervalPickerDialog picker = Drive.dialog(generator, IntervalPickerDialog.class);
        ((NumberPicker) picker.getView().findViewById(R.id.interval_picker)).setValue(20);
        Drive.press(picker, R.id.interval_set);
        Drive.press(question, R.id.ok);
        // The picked value is stored as the string "20" in the default preferences; "0" is what
        // the test reads when nothing is stored.
        assertEquals("20", Drive.settings().getString("maximum_pushups", "0"));

        // The gauge can be dragged: a touch straight above its pivot means half effort.
        EffortIndicator gauge = gauge(generator);
        // The touch position comes from gaugeRect, so the gauge is drawn once onto an offscreen
        // bitmap of its own size before that field is read.
        gauge.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                gauge.getWidth(), gauge.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        RectF area = ReflectionHelpers.getField(gauge, "gaugeRect");
        long now = SystemClock.uptimeMillis();
        // The touch lands 2 pixels below the top of the gauge area at its horizontal centre, and
        // the percentage must be 50 within a tolerance of 2.
        gauge.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, area.centerX(), area.top + 2, 0));
        assertEquals(50, gauge.getValuePercentage(), 2);

        // Menu item 0 shows help in a WebViewDialog.
        Shadows.shadowOf(generator).clickMenuItem(0);
        AppStart.run(300);
        assertNotNull(Drive.dialog(generator, WebViewDialog.class));

        done(generator);
        List<String> rows = Drive.rows();
        // With an empty history, done stores a week of seven new days.
        assertEquals(7, rows.size());
        String first = null;
        for (String row : rows) {
            // Every new day is not done and of the ordinary type; a break day has an empty
            // pattern, so its row starts with a space and is skipped when the first training day
            // is looked for.
            assertTrue(row, row.endsWith(" 0 0"));
            if (first == null && !row.startsWith(" ")) first = row.substring(0, row.indexOf(' '));
        }
        assertNotNull(first);
        assertTrue(main.getWorkouts().size() == 7);
        // After the result returns, the main screen has either a session with sets or a break day
        // on its surface.
        assertTrue(main.getWorkoutSession().getSetCount() > 0 || Drive.surface(main).getState() == WorkoutSurface.WorkoutState.breakday);
    }

    @Test
    public void theTestSwitchLimitsTheGaugeAndATestDayIsStoredAsOne() throws Exception {
        Drive.settings().edit().putString("maximum_pushups", "20").commit();
        TrainingGeneratorActivity generator = open();
        EffortIndicator gauge = gauge(generator);
        // Turning the test switch on raises 5 percent to 30, and turning it off and on again
        // lowers 100 to 90, so with a test the gauge stays within 30 to 90.
        gauge.setValuePercentage(5);
        ((SwitchCompat) generator.findViewById(R.id.maximum_test)).setChecked(true);
        assertEquals(30, gauge.getValuePercentage(), 0.01);
        gauge.setValuePercentage(100);
        ((SwitchCompat) generator.findViewById(R.id.maximum_test)).setChecked(false);
        ((SwitchCompat) generator.findViewById(R.id.maximum_test)).setChecked(true);
        assertEquals(90, gauge.getValuePercentage(), 0.01);
        done(generator);
        int tests = 0;
        for (String row : Drive.rows()) {
            // A test day has day_type 1; exactly one is stored, and its pattern contains the
            // stored maximum as ";20;".
            if (row.endsWith(" 0 1")) {
                tests++;
                assertTrue(row, row.contains(";20;"));
            }
        }
        assertEquals(1, tests);
    }

    @Test
    public void aTestTurnsItselfOnWhenDueAndCopyingTakesTheNewestWeek() throws Exception {
        Drive.settings().edit().putString("maximum_pushups", "20").commit();
        // Twenty-two done days whose first element runs from 1 to 22 give the generator a history
        // in which a test is due, so the switch is already on when the generator opens.
        Object[][] history = new Object[22][];
        for (int i = 0; i < history.length; i++) {
            history[i] = day((i + 1) + ";60;", 1, 0);
        }
        Drive.plan(history);
        TrainingGeneratorActivity generator = open();
        assertTrue(((SwitchCompat) generator.findViewById(R.id.maximum_test)).isChecked());
        generator.findViewById(R.id.copy_last_week_text).performClick();
        done(generator);
        List<String> rows = Drive.rows();
        // Nothing is removed: 22 old rows plus 7 copied rows makes 29. Rows 22 to 28 repeat the
        // newest seven days, 16 to 22, as not done.
        assertEquals(29, rows.size());
        assertEquals("[16;60; 0 0, 17;60; 0 0, 18;60; 0 0, 19;60; 0 0, 20;60; 0 0, 21;60; 0 0, 22;60; 0 0]",
                rows.subList(22, 29).toString());
    }

    @Test
    public void withNoHistoryThereIsNothingToCopy() throws Exception {
        Drive.settings().edit().putString("maximum_pushups", "20").commit();
        TrainingGeneratorActivity generator = open();
        // With no done days the copy is refused: help shows and the copy switch stays off.
        generator.findViewById(R.id.copy_last_week_text).performClick();
        AppStart.run(300);
        assertNotNull(Drive.dialog(generator, WebViewDialog.class));
        assertFalse(((SwitchCompat) generator.findViewById(R.id.copy_last_week)).isChecked());
    }

    @Test
    public void theGaugeIsPresetFromTheNewestWeek() throws Exception {
        Drive.settings().edit().putString("maximum_pushups", "10").commit();
        // Six done break days and one done day of 70 and 1 reps with breaks of 200; with a maximum
        // of 10 the preset is 15 percent.
        Drive.plan(day("", 1, 0), day("", 1, 0), day("", 1, 0), day("", 1, 0), day("", 1, 0), day("", 1, 0),
                day("70;200;1;200;", 1, 0));
        TrainingGeneratorActivity generator = open();
        // The newest day's heavy sets make the history hard, so the gauge suggests rest.
        assertEquals(15, gauge(generator).getValuePercentage(), 0.01);
    }

    @Test
    public void twoWeeksOfOrdinaryDaysSuggestImproving() throws Exception {
        Drive.settings().edit().putString("maximum_pushups", "20").commit();
        Object[][] history = new Object[14][];
        for (int i = 0; i < history.length; i++) {
            // Fourteen done days of two 10-rep sets give a preset of exactly the improving zone's
            // midpoint.
            history[i] = day("10;60;10;60;", 1, 0);
        }
        Drive.plan(history);
        assertEquals(HeartRateZones.Zone.improving.midpoint(), gauge(open()).getValuePercentage(), 0.01);
    }
}
