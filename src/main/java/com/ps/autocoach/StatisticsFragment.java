/*
 * Shows workout statistics for a user-chosen range of entries as a column of cards, each holding
 * label/value rows and, for the per-metric cards, a bar chart. onCreate restores the saved range,
 * onCreateView inflates the layout and builds three BarChartView objects, and onActivityCreated
 * takes the workout list from the host activity and calls refreshViews. refreshViews filters the
 * entries into filteredEntries, refills the three StatsSeries from them, then rebuilds the totals
 * card followed by one card per series. Picking a different range in the options-menu dialog saves
 * it to shared preferences and runs refreshViews again, and onDestroyView releases the three
 * charts.
 */
package com.ps.autocoach;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

public class StatisticsFragment extends Fragment {

    /**
     * Taken from the host activity in onActivityCreated and called only for menu item id 0.
     */
    StatisticsListener resetListener;
    /**
     * Container that refreshViews empties and refills with cards; it stays null until onCreateView
     * runs, which refreshViews checks before doing anything.
     */
    TableLayout summaryTable;
    BarChartView quantityChart;
    BarChartView setsChart;
    BarChartView maxPushUpsChart;
    int chartScale = 1;
    /**
     * The host activity's workout list; the collect methods read it from the last element
     * backwards.
     */
    ArrayList<Workout> allEntries;
    /**
     * Subset of allEntries for the current range, in reverse list order; it is created in
     * onActivityCreated, so filterEntries cannot run before that.
     */
    ArrayList<Workout> filteredEntries;
    private LinearLayout mainLayout;
    private int lastPosition = -1;
    int summaryTextColor = Color.WHITE;
    int headerTextColor;
    int accentColor;
    int secondaryColor;
    int cardColor = Color.WHITE;
    int unusedIndexF = -1;
    int unusedIndexG = -1;
    /**
     * Range index shared by the dialog, rangeLabel and filterEntries: 0 unfinished entries, 1 to 3
     * the last 14, 21 or 28 entries, 4 and any other value every entry.
     */
    int selectedRange = 0;
    /**
     * Number of entries the last filterEntries call collected, shown in the totals card.
     */
    int filteredDayCount = 0;
    /**
     * True when a 14/21/28 range found fewer entries than it asked for, which makes the totals
     * card append a '*' to the range and entry count.
     */
    boolean partialRange = false;
    /**
     * Static, so every instance shares it; onActivityCreated and onCreateView both set it from
     * isLiteBuild, and when true the stat rows use 25sp text.
     */
    public static boolean largeText = true;
    private String summaryText = "";
    /**
     * Uses the default locale and is limited to two fraction digits in onCreate, so a count of 4.0
     * shows as "4" and 12.5 as "12.5".
     */
    NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * One series per chart; fillStats appends one bar per filtered entry to each of the three in
     * the same order.
     */
    StatsSeries quantityStats = new StatsSeries("Quanitity", "Quantity");
    StatsSeries setsStats = new StatsSeries("Sets", "Sets");
    StatsSeries maxPushUpsStats = new StatsSeries("MaxPushUps", "MaxPushUps");

    /**
     * Holds one bar per filtered entry and the figures compute() derives from them; count is the
     * number of bars.
     */
    private class StatsSeries {
        public float average = 0;
        public float averageNonZero = 0;
        public float median = 0;
        public float medianNonZero = 0;
        public float count = 0;
        public float maxValue = 0;
        public float minValue = 0;
        public String title;
        public String subtitle;

        ArrayList<BarChartView.Bar> values;

        StatsSeries(String t, String subT) {
            title = t;
            subtitle = subT;
            values = new ArrayList<>();
        }

        /**
         * Copies the bar values, sorts them and takes the middle one, or the mean of the two
         * middle ones for an even size; [3,1,2,4] sorts to [1,2,3,4] and gives (2+3)/2 = 2.5,
         * while [5,1,3] gives 3. No bars gives 0.
         */
        private Float computeMedian() {
            ArrayList<Float> oneList = new ArrayList<>();

            for (BarChartView.Bar bar : values) oneList.add(bar.value);

            if (oneList.size() == 0) return 0.0f;
            Collections.sort(oneList);
            Float median = 0.0f;
            if (oneList.size() % 2 == 1)
                median = oneList.get(oneList.size() / 2);
            else
                median = (oneList.get(oneList.size() / 2 - 1) + oneList.get(oneList.size() / 2)) / 2.0f;
            return median;
        }

        /**
         * Same as computeMedian after dropping bars whose value is exactly 0; [0,4,2] leaves [2,4]
         * and gives 3, and all-zero bars give 0.
         */
        private Float computeMedianNonZero() {
            ArrayList<Float> oneList = new ArrayList<>();

            for (BarChartView.Bar bar : values) if (bar.value != 0.0f) oneList.add(bar.value);

            if (oneList.size() == 0) return 0.0f;
            Collections.sort(oneList);
            Float median = 0.0f;
            if (oneList.size() % 2 == 1)
                median = oneList.get(oneList.size() / 2);
            else
                median = (oneList.get(oneList.size() / 2 - 1) + oneList.get(oneList.size() / 2)) / 2.0f;
            return median;
        }

        /**
         * Ordering comes from Bar's own comparison; Collections.min throws on an empty list, so
         * compute calls this only when bars exist.
         */
        private BarChartView.Bar minBar() {
            return Collections.min(values);
        }

        private BarChartView.Bar maxBar() {
            return Collections.max(values);
        }


        /**
         * Divides by the bar count, so it relies on compute calling it only when bars exist.
         */
        private Float computeAverage() {
            Float averageB = 0.0f;
            for (int i = 0; i < values.size(); i++)
                averageB += values.get(i).value;
            return averageB / values.size();
        }

        /**
         * Averages only values above 0, so negatives are left out as well as zeros; [0,6,4] gives
         * 10/2 = 5.
         */
        private Float computeAverageNonZero() {
            Float averageB = 0.0f;
            int counter = 0;
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).value > 0) {
                    averageB += values.get(i).value;
                    counter++;
                }

            }
            // With no positive values the sum is 0, so forcing the divisor to 1 returns 0 instead
            // of NaN.
            if (counter == 0) counter = 1;
            return averageB / counter;
        }

        /**
         * With no bars, the else branch zeroes the fields it lists, and medianNonZero and
         * averageNonZero keep their earlier values.
         */
        public void compute() {
            if (values.size() > 0) {
                median = computeMedian();
                medianNonZero = computeMedianNonZero();
                maxValue = maxBar().value;
                average = computeAverage();
                averageNonZero = computeAverageNonZero();
                minValue = minBar().value;
                count = values.size();


            } else {
                count = 0;
                minValue = 0;
                average = 0;
                maxValue = 0;
                median = 0;
            }
        }

        /**
         * Each bar gets a weight of 1.0 and the color chosen by fillStats from the entry's state.
         */
        public void addValue(Float value, int color) {
            values.add(new BarChartView.Bar(value, 1.0f, color));
        }

        /**
         * Returns the live list, which buildChartRow hands to the chart directly.
         */
        public ArrayList<BarChartView.Bar> getValues() {
            return values;
        }

        /**
         * fillStats calls this before adding bars so a refresh never stacks onto the previous
         * range's bars; the non-zero figures are left for compute to overwrite.
         */
        public void clear() {
            values.clear();
            minValue = 0;
            maxValue = 0;
            count = 0;
            median = 0;
            average = 0;
        }
    }


    /**
     * Pushes the series bars into the reused chart, renders it and sets the resulting bitmap as
     * the background of the card's image, so the image only changes when this runs again.
     */
    private TableRow buildChartRow(String unitTitle, StatsSeries series, BarChartView chart) {
        ThemeColors colors = ThemeColors.getInstance(getContext());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        chart.setBars(series.getValues());
        chart.setUseBarColors(true);
        chart.setShowYAxis(false);
        chart.redraw();
        View layout = inflater.inflate(R.layout.stats_plot_new, null);
        CardView cardBackground = (CardView) layout.findViewById(R.id.card_plot_background);

        TextView textViewTitle = (TextView) layout.findViewById(R.id.simple_plot_title);
        ImageView imageDiagram = (ImageView) layout.findViewById(R.id.simple_plot_id);
        textViewTitle.setText(unitTitle);
        // The title is set but hidden, so only the image is visible in this card.
        textViewTitle.setVisibility(View.GONE);

        cardBackground.setCardBackgroundColor(colors.getCardBackground());
        imageDiagram.setBackgroundDrawable(new BitmapDrawable(chart.getBitmap()));

        TableRow row = new TableRow(getActivity());

        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.width = TableRow.LayoutParams.MATCH_PARENT;
        // Spanning two columns lets the chart fill the width taken by the label and value columns
        // of the stat rows above it.
        params.span = 2;
        layout.setLayoutParams(params);

        row.addView(layout);

        return row;
    }

    /**
     * Builds a two-cell row: a bold label on the left and the value followed by the unit on the
     * right.
     */
    private TableRow buildStatRow(String left, String unit, String right) {


        TableRow row = new TableRow(getActivity());

        TextView leftText = new TextView(getActivity());
        ThemeColors colors = ThemeColors.getInstance(getContext());
        leftText.setTextColor(colors.getTextColorPrimary());
        leftText.setText(left);
        leftText.setTypeface(null, Typeface.BOLD);
        // Padding of 2dp in pixels on both sides of each cell.
        int dp2 = dpToPx(2);
        leftText.setPadding(dp2, 0, dp2, 0);
        if (largeText) leftText.setTextSize(25);

        TextView rightText = new TextView(getActivity());
        // Only a unit containing '*' turns the value gray; the value text does not affect the
        // color.
        rightText.setTextColor(unit.contains("*") ? Color.GRAY :  colors.getTextColorPrimary());
        rightText.setText(right + unit);
        rightText.setPadding(dp2, 0, dp2, 0);
        if (largeText) rightText.setTextSize(25);

        row.addView(leftText);
        row.addView(rightText);

        return row;

    }




    /**
     * Builds one metric card: header, optional summary line, five figure rows from the series and
     * a chart row; the series must have been computed by fillStats first.
     */
    private void addStatsModule(StatsSeries series, BarChartView chartView, String title, String imageDescription, String summary) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.statistics_module, null);
        TextView textTileView = (TextView) layout.findViewById(R.id.statistics_module_header);
        ThemeColors colors = ThemeColors.getInstance(getContext());
        CardView cardBackground = (CardView) layout.findViewById(R.id.card_view);
        cardBackground.setCardBackgroundColor(colors.getCardBackground());

        textTileView.setTextColor(colors.getTextColorPrimary());
        textTileView.setText(title);

        LinearLayout headerBack = (LinearLayout) layout.findViewById(R.id.statistics_layout_header_id);
        // Alpha 70 black over the card color darkens the header strip.
        headerBack.setBackgroundColor(Color.argb(70, 0, 0, 0));

        TextView textSummaryView = (TextView) layout.findViewById(R.id.statistics_module_summary);
        // The summary line is kept only when it differs from the title; refreshViews passes the
        // same string for both, so in those calls the summary view is removed.
        if (title.compareTo(summary) != 0)
            textSummaryView.setText(summary);
        else {
            LinearLayout l = ((LinearLayout) layout.findViewById(R.id.statistics_layout_field_id));
            l.removeView(textSummaryView);
        }


        TableLayout table = (TableLayout) layout.findViewById(R.id.statistics_module_table);

        TableRow rowAverage = buildStatRow(getString(R.string.statistics_avarage_row), "", numberFormat.format(series.average));
        table.addView(rowAverage);

        TableRow rowMedian = buildStatRow(getString(R.string.statistics_madiane_row), "", numberFormat.format(series.median));
        table.addView(rowMedian);

        // The "best" row shows the series minValue and the "worst" row below shows maxValue.
        TableRow rowBest = buildStatRow(getString(R.string.statistics_best_row), "", numberFormat.format(series.minValue));
        table.addView(rowBest);

        TableRow rowWorst = buildStatRow(getString(R.string.statistics_worst_row), "", numberFormat.format(series.maxValue));
        table.addView(rowWorst);

        TableRow rowQuantity = buildStatRow(getString(R.string.statistics_quantity_row), "", numberFormat.format(series.count));
        table.addView(rowQuantity);

        // The chart appears only when the series has at least one bar.
        if (series.count != 0) {
            TableRow rowChart = buildChartRow(imageDescription, series, chartView);
            table.addView(rowChart);
        }

        summaryTable.addView(layout);
    }

    /**
     * Builds the first card with range-wide totals; it reads maxPushUpsStats and the filtered
     * list, so fillStats and filterEntries must have run before it.
     */
    private void addTotalsModule() {

        ThemeColors colors = ThemeColors.getInstance(getContext());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.statistics_module, null);
        CardView cardBackground = (CardView) layout.findViewById(R.id.card_view);
        cardBackground.setCardBackgroundColor(colors.getCardBackground());

        String title = getString(R.string.total_statistics);

        TextView textTileView = (TextView) layout.findViewById(R.id.statistics_module_header);
        textTileView.setTextColor(colors.getTextColorPrimary());
        textTileView.setText(title);
        LinearLayout headerBack = (LinearLayout) layout.findViewById(R.id.statistics_layout_header_id);
        headerBack.setBackgroundColor(Color.argb(70, 0, 0, 0));

        TextView textSummaryView = (TextView) layout.findViewById(R.id.statistics_module_summary);

        // A non-empty title keeps the summary view with empty text; only an empty title removes
        // it.
        if (title.compareTo("") != 0)
            textSummaryView.setText("");
        else {
            LinearLayout l = ((LinearLayout) layout.findViewById(R.id.statistics_layout_field_id));
            l.removeView(textSummaryView);
        }

        TableLayout table = (TableLayout) layout.findViewById(R.id.statistics_module_table);


        TableRow rowDays;
        // The '*' marks a range that found fewer entries than it asked for.
        if (partialRange)
            rowDays = buildStatRow(getString(R.string.selected_range), "", rangeLabel()+"*");
        else
            rowDays = buildStatRow(getString(R.string.selected_range), "", rangeLabel());
        table.addView(rowDays);


        TableRow rowEntries;
        if (partialRange)
            rowEntries = buildStatRow(getString(R.string.day_in_database), "", numberFormat.format(filteredDayCount)+"*");
        else
            rowEntries = buildStatRow(getString(R.string.day_in_database), "", numberFormat.format(filteredDayCount));
        table.addView(rowEntries);

        // Uses the peak-reps series computed in fillStats rather than scanning the entries again.
        TableRow rowBest = buildStatRow(getString(R.string.maximum_pushups_inset), "", numberFormat.format(maxPushUpsStats.maxValue));
        table.addView(rowBest);

        TableRow rowTotalDays = buildStatRow(getString(R.string.total_workout_days), "", numberFormat.format(workoutDays()));
        table.addView(rowTotalDays);

        TableRow rowRestDays = buildStatRow(getString(R.string.total_rest_days), "", numberFormat.format(restDays()));
        table.addView(rowRestDays);

        TableRow rowTotalPushUps = buildStatRow(getString(R.string.total_push_ups), "", numberFormat.format(totalPushUps()));
        table.addView(rowTotalPushUps);

        TableRow rowTotalSets = buildStatRow(getString(R.string.total_sets), "", numberFormat.format(totalSets()));
        table.addView(rowTotalSets);

        summaryTable.addView(layout);
    }


    /**
     * Walks filteredEntries from the end, which undoes the reversal done by the collect methods,
     * so bars run in allEntries order; with allEntries [A,B,C] and the last-2 range,
     * filteredEntries is [C,B] and the bars come out B then C.
     */
    private void fillStats() {

        quantityStats.clear();
        setsStats.clear();
        maxPushUpsStats.clear();

        ThemeColors colors = ThemeColors.getInstance(getContext());

        for (int i = filteredEntries.size() - 1; i >= 0; i--) {
            Workout e = filteredEntries.get(i);

            // A state outside these four cases adds no bar, so a series count can be lower than
            // filteredDayCount.
            switch (e.getState()) {
                // Finished entries and entries in a current break share the done color.
                case done:
                case currentBreak:
                    quantityStats.addValue(Float.valueOf(e.getTotalReps()), colors.getBarColorDone());
                    setsStats.addValue(Float.valueOf(e.getSetCount()), colors.getBarColorDone());
                    maxPushUpsStats.addValue(Float.valueOf(e.getPeakReps()), colors.getBarColorDone());
                    break;
                case current:
                    quantityStats.addValue(Float.valueOf(e.getTotalReps()), colors.getBarColorIndicated());
                    setsStats.addValue(Float.valueOf(e.getSetCount()), colors.getBarColorIndicated());
                    maxPushUpsStats.addValue(Float.valueOf(e.getPeakReps()), colors.getBarColorIndicated());
                    break;
                case sheduled:
                    quantityStats.addValue(Float.valueOf(e.getTotalReps()), colors.getBarColor());
                    setsStats.addValue(Float.valueOf(e.getSetCount()), colors.getBarColor());
                    maxPushUpsStats.addValue(Float.valueOf(e.getPeakReps()), colors.getBarColor());
                    break;
            }

        }

        // Figures are derived only after every bar has been added, so the statistics match the
        // bars the charts draw.
        quantityStats.compute();
        setsStats.compute();
        maxPushUpsStats.compute();

    }

    /**
     * The option order matches the selectedRange indices used by filterEntries and rangeLabel.
     */
    private void showRangeDialog() {

        ArrayList<String> ranges = new ArrayList<>();
        ranges.add(getActivity().getString(R.string.period_sheduled));
        ranges.add(getActivity().getString(R.string.period_14));
        ranges.add(getActivity().getString(R.string.period_21));
        ranges.add(getActivity().getString(R.string.period_28));
        ranges.add(getActivity().getString(R.string.period_whole_data));

        SelectorDialog selectorDialog = new SelectorDialog(getActivity(), getActivity().getString(R.string.selector_title), ranges, new SelectorDialog.OptionSelectedListener() {
            @Override
            public void onOptionSelected(int index) {
                // Choosing the already selected option does nothing, so neither a preference write
                // nor a rebuild happens.
                if (index != selectedRange) {
                    selectedRange = index;
                    saveRange();
                    refreshViews();
                }
            }
        });
        selectorDialog.setSelectedIndex(selectedRange);
        selectorDialog.show(getActivity().getSupportFragmentManager(), "");

    }

    /**
     * Maps selectedRange to the same text shown in the range dialog; 4 and any unknown index fall
     * to the whole-data label.
     */
    private String rangeLabel() {
        String s="";
        switch (selectedRange) {
            case 0:
                s=getActivity().getString(R.string.period_sheduled);
                break;
            case 1:
                s=getActivity().getString(R.string.period_14);
                break;
            case 2:
                s=getActivity().getString(R.string.period_21);
                break;
            case 3:
                s=getActivity().getString(R.string.period_28);
                break;
            default:
                s=getActivity().getString(R.string.period_whole_data);
                break;
        }
        return s;
    }

    /**
     * Builds an HTML page with white text and four list items from string resources and shows it
     * in a dialog.
     */
    private void showHelp() {
        String s = "<html><body> <span style=\"color:white\">" + getString(R.string.statistics_help_title)
                + "<UL>" +
                "<LI>" + getString(R.string.statistics_help_0) +
                "<LI>" + getString(R.string.statistics_help_1) +
                "<LI>" + getString(R.string.statistics_help_2) +
                "<LI>" + getString(R.string.statistics_help_3) +
                "</UL></span></body></html>";


        WebViewDialog dialog = new WebViewDialog(getActivity(), "Help", s);
        dialog.show(getActivity().getSupportFragmentManager(), s);

    }

    /**
     * Reads the saved range index, defaulting to 0 when none is stored; any exception leaves
     * selectedRange unchanged.
     */
    private void loadRange() {
        try {
            SharedPreferences sp = getActivity().getSharedPreferences("main_preferences", Context.MODE_PRIVATE);
            selectedRange = sp.getInt("data_range", 0);
        } catch (Exception e) {
        }
    }

    /**
     * commit writes synchronously, so the value is stored before refreshViews rebuilds the cards.
     */
    private void saveRange() {
        SharedPreferences sp = getActivity().getSharedPreferences("main_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("data_range", selectedRange);
        editor.commit();
    }

    /**
     * Sums total reps over the filtered entries into an int.
     */
    private int totalPushUps() {
        int counter = 0;
        for (Workout workout : filteredEntries) {
            counter += workout.getTotalReps();
        }
        return counter;
    }

    /**
     * Counts filtered entries with zero sets; together with workoutDays it covers every entry
     * whose set count is not negative.
     */
    private int restDays() {
        int counter = 0;
        for (Workout workout : filteredEntries) {
            if (workout.getSetCount() == 0) counter++;
        }
        return counter;
    }

    private int workoutDays() {
        int counter = 0;
        for (Workout workout : filteredEntries) {
            if (workout.getSetCount() > 0) counter++;
        }
        return counter;
    }

    private int totalSets() {
        int counter = 0;
        for (Workout workout : filteredEntries) {
            counter += workout.getSetCount();
        }
        return counter;
    }

    /**
     * Implemented by the host activity and fetched from its statsListener field.
     */
    public interface StatisticsListener {
        void onReset();
    }

    /**
     * Runs after onCreateView, so summaryTable exists when refreshViews is called at the end.
     */
    @Override
    public void onActivityCreated(Bundle saved) {
        super.onActivityCreated(saved);
        ActivityAutocoachMain activity = (ActivityAutocoachMain) getActivity();
        largeText = ActivityAutocoachMain.isLiteBuild(activity);
        allEntries = activity.getWorkouts();
        filteredEntries = new ArrayList<>();
        resetListener = activity.statsListener;
        refreshViews();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setHasOptionsMenu(true);
        // Must be set before any refresh formats figures with numberFormat.
        numberFormat.setMaximumFractionDigits(2);
        loadRange();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the range item (id 1) and help item (id 2), both always shown as action icons.
        MenuItemCompat.setShowAsAction(
                menu.add(0, 1, 0, R.string.action_data_range)
                        .setIcon(R.drawable.ic_action_range), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(
                menu.add(0, 2, 0, R.string.action_help)
                        .setIcon(R.drawable.ic_action_help), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, so it rounds to the nearest
     * pixel; 2dp at density 1.75 gives 3.5 + 0.5 = 4px.
     */
    public int dpToPx(float dp) {
        return (int) ((dp * getActivity().getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Caches theme colors, inflates the layout and builds the three charts sized to the display
     * width.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ThemeColors colors = ThemeColors.getInstance(getContext());

        headerTextColor = colors.getTextColorPrimary();
        accentColor = colors.getTextColorDone();
        secondaryColor = colors.getTextColorIndicated();
        View view = inflater.inflate(R.layout.statistics, container, false);

        mainLayout = (LinearLayout) view.findViewById(R.id.main_background);
        mainLayout.setBackgroundColor(colors.getLayoutBackground());

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        largeText = ActivityAutocoachMain.isLiteBuild(getActivity());

        // Premium builds get 240dp-tall charts, others 120dp.
        if (!ActivityAutocoachMain.isPremiumBuild(getActivity())) {
            quantityChart = new BarChartView(getActivity(), display.getWidth(), dpToPx(120));
            setsChart = new BarChartView(getActivity(), display.getWidth(), dpToPx(120));
            maxPushUpsChart = new BarChartView(getActivity(), display.getWidth(), dpToPx(120));
        } else {
            quantityChart = new BarChartView(getActivity(), display.getWidth(), dpToPx(240));
            setsChart = new BarChartView(getActivity(), display.getWidth(), dpToPx(240));
            maxPushUpsChart = new BarChartView(getActivity(), display.getWidth(), dpToPx(240));
        }

        quantityChart.setBarColor(colors.getBarColor());
        setsChart.setBarColor(colors.getBarColor());
        maxPushUpsChart.setBarColor(colors.getBarColor());

        summaryTextColor = colors.getTextColorPrimary();
        cardColor = colors.getTextColorSecondary();

        summaryTable = (TableLayout) view.findViewById(R.id.summary_list);
        return view;
    }

    /**
     * Order matters: entries are filtered, series filled, then the cards built, because the cards
     * read the figures the earlier steps produce. Clearing the table first keeps cards from piling
     * up on repeated calls.
     */
    public void refreshViews() {
        if (!isAdded()) return;
        if (summaryTable == null) return; // view not created yet

        summaryTable.removeAllViews();

        filterEntries();
        fillStats();
        addTotalsModule();
        addStatsModule(maxPushUpsStats, maxPushUpsChart, getActivity().getString(R.string.maximum_pushups_summary),
                getActivity().getString(R.string.maximum_pushups_summary),
                getActivity().getString(R.string.maximum_pushups_summary));
        addStatsModule(quantityStats, quantityChart, getActivity().getString(R.string.modul_quanity_title), getActivity().getString(R.string.modul_quanity_title),
                getActivity().getString(R.string.modul_quanity_title));
        addStatsModule(setsStats, setsChart, getActivity().getString(R.string.modul_sets_title), getActivity().getString(R.string.modul_sets_title),
                getActivity().getString(R.string.modul_sets_title));

    }


    /**
     * Appends up to number entries taken from the end of allEntries, in reverse order, and returns
     * how many were added; a list of 10 with number 14 adds 10 and returns 10.
     */
    public int collectRecent(int number) {
        int counter = 0;
        for (int i = allEntries.size() - 1; i >= 0; i--) {
            Workout workout = allEntries.get(i);
            if (counter >= number) break;
            filteredEntries.add(workout);
            counter++;
        }
        return counter;
    }

    /**
     * The collect methods append to filteredEntries, so clearing first is what keeps one range
     * from mixing with the last.
     */
    public void filterEntries() {
        filteredEntries.clear();
        switch (selectedRange) {
            case 0: // only not-done states
                filteredDayCount = collectUnfinished();
                partialRange = false;
                break;
            case 1:
                filteredDayCount = collectRecent(14);
                // Fewer entries than the range length flags the range as partial for the totals
                // card.
                if (filteredDayCount < 14) partialRange = true;
                else partialRange = false;
                break;
            case 2:
                filteredDayCount = collectRecent(21);
                if (filteredDayCount < 21) partialRange = true;
                else partialRange = false;
                break;
            case 3:
                filteredDayCount = collectRecent(28);
                if (filteredDayCount < 28) partialRange = true;
                else partialRange = false;
                break;
            case 4:
                filteredDayCount = collectAll();
                partialRange = false;
                break;
            default:
                filteredDayCount = collectAll();
                partialRange = false;
                break;
        }
    }

    /**
     * Keeps every entry that is neither done nor in a current break, scanning from the end of
     * allEntries, and returns how many it kept.
     */
    public int collectUnfinished(){
        int counter=0;
        for (int i = allEntries.size() - 1; i >= 0; i--) {
            Workout workout = allEntries.get(i);
            boolean finished = workout.getState() == Workout.WorkoutState.done || workout.getState() == Workout.WorkoutState.currentBreak;
            if (!finished) {
                filteredEntries.add(workout);
                counter++;
            }
        }
        return counter;
    }

    /**
     * Copies every entry in reverse list order and returns the full size of allEntries.
     */
    public int collectAll(){
        int counter=0;
        for (int i = allEntries.size() - 1; i >= 0; i--) {
            Workout workout = allEntries.get(i);
            filteredEntries.add(workout);
            counter++;
        }
        return counter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids come from onCreateOptionsMenu; any other id falls through to the default
        // handling.
        switch (item.getItemId()) {
            case 0:
                resetListener.onReset();
                return true;
            case 1:
                showRangeDialog();
                return true;
            case 2:
                showHelp();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Frees the three charts built in onCreateView; the next onCreateView creates new ones before
     * they are drawn again.
     */
    @Override
    public void onDestroyView() {
        quantityChart.release();
        setsChart.release();
        maxPushUpsChart.release();
        super.onDestroyView();
    }


}
