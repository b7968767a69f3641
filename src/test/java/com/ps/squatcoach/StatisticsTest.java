/*
 * Robolectric tests store a plan, launch the main screen, switch to the statistics fragment
 * through the drawer and read each card back as text. cards() turns every card into its header
 * followed by label-value pairs, so a test can compare whole cards as strings. The second test
 * also changes the range through the selector dialog and opens the help dialog.
 */
package com.ps.squatcoach;

import static com.ps.squatcoach.Drive.day;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ps.autocoach.R;
import com.ps.autocoach.SelectorDialog;
import com.ps.autocoach.StatisticsFragment;
import com.ps.autocoach.WebViewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The statistics screen, reached through the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /** Each card of the screen as "title: label value, ..." */
    static List<String> cards(StatisticsFragment statistics) {
        List<String> cards = new ArrayList<>();
        ViewGroup list = statistics.getView().findViewById(R.id.summary_list);
        for (int c = 0; c < list.getChildCount(); c++) {
            View card = list.getChildAt(c);
            StringBuilder text = new StringBuilder(((TextView) card.findViewById(R.id.statistics_module_header)).getText() + ":");
            TableLayout table = card.findViewById(R.id.statistics_module_table);
            for (int r = 0; r < table.getChildCount(); r++) {
                TableRow row = (TableRow) table.getChildAt(r);
                // Only rows that start with a TextView and have more than one child are read, with
                // the first child as label and the last as value. A card with no such rows gives
                // just its title and a colon.
                if (row.getChildAt(0) instanceof TextView && row.getChildCount() > 1) {
                    text.append(" ").append(((TextView) row.getChildAt(0)).getText()).append(" ")
                            .append(((TextView) row.getChildAt(row.getChildCount() - 1)).getText()).append(",");
                }
            }
            cards.add(text.toString());
        }
        return cards;
    }

    @Test
    public void totalsAndThreeChartsWithTheirFiguresCountEveryDayOfTheRange() throws Exception {
        // The four days hold sets of 5, 6 and 8, nothing, and 7 reps. Totals come to 26 reps in 4
        // sets, with the empty day counted as the one rest day.
        Drive.plan(day("5;1;", 0, 0), day("6;1;8;1;", 0, 0), day("", 0, 0), day("7;1;", 0, 0));
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(1000);
        Drive.drawer(activity, R.id.id_statistics_fragment);
        StatisticsFragment statistics = (StatisticsFragment) Drive.shown(activity);
        List<String> cards = cards(statistics);
        assertEquals(4, cards.size());
        assertEquals("Totals: Range Scheduled, Day 4, Maximum 8, Workout days 3, Rest days 1, Total reps 26, Total sets 4,", cards.get(0));
        // Figures run over all four days, with the empty day as 0. One-set maximums 5, 8, 0 and 7
        // average 5 with median (5+7)/2 = 6. Reps 5, 14, 0 and 7 average 26/4 = 6.5. Sets 1, 2, 0
        // and 1 average 1. Best holds the lowest value and Worst the highest.
        assertEquals("Your maximum in one set: Average 5, Median 6, Best 0, Worst 8, Count 4,", cards.get(1));
        assertEquals("Reps: Average 6.5, Median 6, Best 0, Worst 14, Count 4,", cards.get(2));
        assertEquals("Sets: Average 1, Median 1, Best 0, Worst 2, Count 4,", cards.get(3));
    }

    @Test
    public void theRangeChooserKeepsItsChoiceAndRebuildsTheScreen() throws Exception {
        Drive.plan(day("5;1;", 1, 0), day("6;1;8;1;", 0, 0));
        SquatsCoachActivityAutocoachMain activity = AppStart.launch(1000);
        Drive.drawer(activity, R.id.id_statistics_fragment);
        StatisticsFragment statistics = (StatisticsFragment) Drive.shown(activity);
        // Menu item 1 opens the range selector, and option 4 is stored as data_range 4 and
        // labelled All data.
        Shadows.shadowOf(activity).clickMenuItem(1);
        AppStart.run(300);
        SelectorDialog selector = Drive.dialog(activity, SelectorDialog.class);
        TableLayout options = selector.getView().findViewById(R.id.selector_table);
        options.getChildAt(4).performClick();
        AppStart.run(300);
        assertEquals(4, Drive.main().getInt("data_range", 0));
        // Over both days, 5+6+8 gives 19 reps in 3 sets, with 8 as the largest.
        assertEquals("Totals: Range All data, Day 2, Maximum 8, Workout days 2, Rest days 0, Total reps 19, Total sets 3,",
                cards(statistics).get(0));

        // Menu item 2 opens the help dialog on this screen as well.
        Shadows.shadowOf(activity).clickMenuItem(2);
        AppStart.run(300);
        assertEquals(true, Drive.dialog(activity, WebViewDialog.class) != null);
    }
}
