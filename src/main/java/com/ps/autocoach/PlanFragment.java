/*
 * Shows the workout plan as a list and lets the user reorder, edit, time or start rows.
 * rowListener receives taps from WorkoutAdapter: a first tap on a row records selectedPosition and
 * starts an action mode run by ScheduleActionCallback, and a second tap on the same row opens the
 * editor activity. Move actions swap neighbouring rows in rows but keep timestamps and states
 * fixed to their indexes, and each moved row records its new plan index. When the action mode
 * ends, a changed index brings up saveDialog, whose confirm and discard paths lead to applySave
 * and discardChanges.
 */
package com.ps.autocoach;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * List of planned workouts. A tap selects a row and opens an action mode for moving, editing or
 * starting it. Leaving that mode asks to save any changed order.
 */
public class PlanFragment extends ListFragment {

    /**
     * Built in onActivityCreated over rows, so it is null before then; reloadRows checks for that.
     */
    WorkoutAdapter adapter;
    PlanListener listener;
    LinearLayout backgroundLayout;
    ActionMode actionMode;

    ConfirmDialog saveDialog;
    ConfirmTextDialog timeLineDialog;

    /**
     * List obtained from the hosting activity; moveRowUp and moveRowDown reorder it in place with
     * Collections.swap, and the adapter draws from it.
     */
    ArrayList<Workout> rows;

    /**
     * Activity class launched by openEditor; setEditorClass replaces it.
     */
    Class<?> editorClass = ActivityEditWorkout.class;

    /**
     * True between onPrepareActionMode and onDestroyActionMode. While it is set, long clicks are
     * not consumed and a tap refreshes the move items instead of starting a new mode.
     */
    boolean inActionMode = false;

    ScheduleActionCallback actionCallback = null;

    ThemeColors settings = null;

    /**
     * Reset to 0 each time the action mode is prepared, then adjusted by moveRowUp and moveRowDown
     * whenever one of the two swapped rows is a currentBreak.
     */
    private int breakCount = 0;

    /**
     * Index of the tapped row, or -1 when none. onItemClick compares against it to tell a first
     * tap (select) from a second tap on the same row (open editor).
     */
    private int selectedPosition = -1;

    private WorkoutAdapter.WorkoutActionListener rowListener = new WorkoutAdapter.WorkoutActionListener() {

        // Outside the action mode, a long click first asks the listener whether leaving is
        // allowed, and a refusal consumes the click without selecting anything; otherwise the row
        // goes to listener.onSelectRow. Inside the action mode, false is returned so the click is
        // not consumed.
        @Override
        public boolean onItemLongClick(int position) {

            // confirm exit from workout result screen (if workout was completed)
            if (false == inActionMode && false == listener.onConfirmLeave(false))
                return true;

            if (inActionMode == false) {
                listener.onSelectRow(position);
                return true;
            }
            return false;
        }

        @Override
        public void onItemClick(int position) {
            Workout row = rows.get(position);

            // ask for confirmation before selecting the workout in progress
            if (row.getState() == Workout.WorkoutState.current)
                if (listener.onConfirmLeave(true) == false)
                    return;

            // if not selected position select row
            if (position != selectedPosition) {
                // Example: with row 2 selected, a tap on row 5 selects 5 and redraws; a second tap
                // on 5 skips this branch and opens the editor for the adapter's selected row.
                selectedPosition = position;
                // to refresh the selected row
                adapter.notifyDataSetChanged();
            }
                // otherwise open editor
            else
                openEditor(adapter.getSelectedPosition());

            // start the action mode or refresh its move items
            if (!inActionMode)
                startActionMode();
            else
                actionCallback.refreshMoveItems();
        }
    };

    /**
     * Launches editorClass with the row's timestamp as id, its text, its state code and its list
     * position. Request code 2 goes through the activity's startActivityForResult, so the result
     * arrives at the activity rather than at this fragment.
     */
    private void openEditor(int position) {
        Workout row = rows.get(position);
        Intent intent = new Intent(getActivity(), editorClass);
        // hand over name and id (timestamp)
        intent.putExtra(WorkoutAdapter.workoutIdKey, row.timestamp);
        intent.putExtra(WorkoutAdapter.currentWorkoutKey, row.toString());
        intent.putExtra(WorkoutAdapter.currentStateKey, Workout.WorkoutState.getCode(row.getState()));
        intent.putExtra(WorkoutAdapter.currentPositionKey, position);
        getActivity().startActivityForResult(intent, 2);
    }

    private void startActionMode() {
        actionCallback = new ScheduleActionCallback();
        // A second callback instance is passed here; its onCreateActionMode reassigns
        // actionCallback to itself, so refreshMoveItems later acts on the menu that the live mode
        // owns.
        actionMode = ((ActivityAutocoachMain) getActivity()).startSupportActionMode(new ScheduleActionCallback());
    }

    /**
     * Builds and drives the contextual menu for the selected row. Item ids are 0 edit, 3 start, 4
     * up, 5 down, 6 set time and 7 help. Ids 4 and 5 are added or removed as the selected row's
     * state changes, and moveItemsShown tracks whether they are present.
     */
    class ScheduleActionCallback implements android.support.v7.view.ActionMode.Callback {
        Menu menu;
        boolean moveItemsShown = false;

        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu1) {
            actionCallback = this;
            menu = menu1;
            // Requires selectedPosition to be set, which onItemClick does before it calls
            // startActionMode.
            Workout row = rows.get(selectedPosition);
            // up / down
            if (row.getState() != Workout.WorkoutState.done &&
                row.getState() != Workout.WorkoutState.currentBreak) {
                // Rows that are done or a currentBreak get no up/down items; rows in every other
                // state do.
                addMoveItems();
            }
            else
                removeMoveItems();

            // The order values put up (0) and down (1) ahead of edit (2), time line (3), start (4)
            // and help (5), so arrows added later by refreshMoveItems still appear first.
            MenuItem edit = menu1.add(Menu.NONE, 0, 2, R.string.action_edit).setIcon(R.drawable.ic_action_edit);
            MenuItemCompat.setShowAsAction(edit, MenuItem.SHOW_AS_ACTION_ALWAYS);

            // time line
            MenuItem timeLine = menu1.add(Menu.NONE, 6, 3, R.string.action_set_time).setIcon(R.drawable.ic_action_time);
            MenuItemCompat.setShowAsAction(timeLine, MenuItem.SHOW_AS_ACTION_ALWAYS);

            MenuItem play = menu1.add(Menu.NONE, 3, 4, R.string.action_guest_mode).setIcon(R.drawable.ic_action_play);
            MenuItemCompat.setShowAsAction(play, MenuItem.SHOW_AS_ACTION_ALWAYS);

            MenuItem help = menu1.add(Menu.NONE, 7, 5, R.string.action_help).setIcon(R.drawable.ic_action_help);
            MenuItemCompat.setShowAsAction(help, MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            // Runs when the mode is shown. It marks the fragment as in action mode, sets the
            // adapter's click lock and restarts breakCount from 0 for this session; returning
            // false reports that the menu was not changed.
            inActionMode = true;
            adapter.setClickLocked(true);

            breakCount = 0;
            return false;
        }

        @Override
        public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case 0: // Edit
                    openEditor(adapter.getSelectedPosition());
                    return true;
                case 3: // workout
                    // Starting a workout hands the row to the listener and closes the mode, which
                    // runs onDestroyActionMode and its save check.
                    listener.onSelectRow(adapter.getSelectedPosition());
                    mode.finish();
                    return true;
                case 4: // move up
                    moveRowUp();
                    return true;
                case 5: // move down
                    moveRowDown();
                    return true;
                case 6: // set time
                    // The confirm path of this dialog is set up in setupTimeLine.
                    timeLineDialog.show(getActivity().getSupportFragmentManager(), "");
                    return true;
                case 7: // help
                    showPlanHelp();
                    return true;
            }
            return false;
        }

        private void addMoveItems() {
            // Stops ids 4 and 5 from being added twice when refreshMoveItems runs for two movable
            // rows in a row.
            if (moveItemsShown)
                return;
            MenuItem up = menu.add(Menu.NONE, 4, 0, R.string.action_up).setIcon(R.drawable.ic_action_arrow_up);
            MenuItemCompat.setShowAsAction(up, MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItem down = menu.add(Menu.NONE, 5, 1, R.string.action_down).setIcon(R.drawable.ic_action_arrow_down);
            MenuItemCompat.setShowAsAction(down, MenuItem.SHOW_AS_ACTION_ALWAYS);
            moveItemsShown = true;
        }

        private void removeMoveItems() {
            if (!moveItemsShown)
                return;
            menu.removeItem(4);
            menu.removeItem(5);
            moveItemsShown = false;
        }

        /**
         * Called on each tap while the mode is open. Moving the selection from a sheduled row to a
         * done row drops the arrows, and moving it back restores them.
         */
        private void refreshMoveItems() {
            Workout row = rows.get(selectedPosition);

            if (row.getState() != Workout.WorkoutState.done &&
                row.getState() != Workout.WorkoutState.currentBreak) {
                addMoveItems();
            }
            else
                removeMoveItems();
        }

        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
            // Clears the selection first, then offers to save if any row's index changed. Confirm
            // leads to applySave and discard to discardChanges; with no changes nothing is asked.
            boolean changes = false;
            inActionMode = false;
            actionCallback = null;
            adapter.setClickLocked(false);

            // With -1, the next tap on any row counts as a first tap and restarts the action mode
            // instead of opening the editor.
            selectedPosition = -1;
            adapter.clearSelection();
            adapter.notifyDataSetChanged();

            // ask for change confirmation if apply
            for (Workout row : rows)
                if (row.isPlanIndexChanged()) {
                    changes = true;
                    break;
                }
            if (changes)
                saveDialog.show(getActivity().getSupportFragmentManager(), "");

        }
    };

    /**
     * Counts rows in the sheduled state. onOptionsItemSelected uses this count to choose between
     * coach help and clearing the plan.
     */
    private int countScheduled() {
        int result = 0;
        for (Workout row : rows) {
            if (row.getState() == Workout.WorkoutState.sheduled)
                result++;
        }
        return result;
    }

    private void startWorkout() {
        listener.onSwapDone();
    }

    private void showListHelp() {

        String text =
                "<html><body> <span style=\"color:white\">" + getString(R.string.list_help_title) +
                        "<UL>" +
                        "<LI>" + getString(R.string.list_help_0) +
                        "<LI>" + getString(R.string.list_help_1) +
                        "<LI>" + getString(R.string.list_help_2) +
                        "</UL>" +
                        getString(R.string.list_help_summary) +
                        "</span></body></html>";
        new WebViewDialog(getActivity(), "Help", text).show(getActivity().getSupportFragmentManager(), text);
    }

    private void showPlanHelp() {

        String text =
                "<html><body> <span style=\"color:white\">" + getString(R.string.workout_plan_help_title) +
                        "<UL>" +
                        "<LI>" + getString(R.string.workout_plan_help_0) +
                        "<LI>" + getString(R.string.workout_plan_help_1) +
                        "<LI>" + getString(R.string.workout_plan_help_2) +
                        "<LI>" + getString(R.string.workout_plan_help_3) +
                        "<LI>" + getString(R.string.workout_plan_help_4) +
                        "<LI>" + getString(R.string.workout_plan_help_5) +
                        "</UL>" +
                        "</span></body></html>";
        new WebViewDialog(getActivity(), getActivity().getString(R.string.help), text).show(getActivity().getSupportFragmentManager(), text);
    }

    public interface PlanListener {
        void onSelectRow(int entry);
        void onSwapDone();
        boolean onConfirmLeave(boolean workoutInProgress);
        void onSetRowState(int entry, boolean completed);
        void onClearAll();
        void onFinish();
        void onRefresh();
        void onSkipDays(int days);
    }

    /**
     * Swaps the selected row with the one above it. Position 0 is left unchanged. A pair where one
     * side is done or a currentBreak and the other is current or sheduled is refused with a toast,
     * while two done rows, or a done row and a break, may swap.
     */
    private void moveRowUp() {
        int position = adapter.getSelectedPosition();

        // top row cannot be moved up
        if (position < 1)
            return;
        Workout row1 = rows.get(position);
        Workout row2 = rows.get(position - 1);

        // done rows or breaks cannot be swapped with current or scheduled items
        if (((row1.getState() == Workout.WorkoutState.done || row1.getState() == Workout.WorkoutState.currentBreak) &&
            (row2.getState() == Workout.WorkoutState.current || row2.getState() == Workout.WorkoutState.sheduled)) ||
           ((row2.getState() == Workout.WorkoutState.done || row2.getState() == Workout.WorkoutState.currentBreak) &&
            (row1.getState() == Workout.WorkoutState.current || row1.getState() == Workout.WorkoutState.sheduled))) {
            Toast.makeText(getActivity(), R.string.cannot_mix_list, Toast.LENGTH_LONG).show();
            return;
        }

        int selection = position - 1;
        selectedPosition = selection;
        adapter.setSelectedPosition(selection);

        // planIndex records each row's new index. Example: moving index 3 up gives row1 index 2
        // and row2 index 3.
        row1.setPlanIndex(selection);
        row2.setPlanIndex(position);

        // Timestamps are exchanged before the list swap so they stay attached to their indexes.
        // Example: A at 3 (timestamp 30) moves above B at 2 (timestamp 20); A takes 20 and B takes
        // 30, and the swap then leaves A at 2 with 20 and B at 3 with 30.
        long timeStamp = row1.timestamp;
        row1.timestamp = row2.timestamp;
        row2.timestamp = timeStamp;

        // breakCount is adjusted before the states are exchanged, so it reads the states the rows
        // had at their old indexes.
        if (row2.getState() == Workout.WorkoutState.currentBreak)
            breakCount++;
        if (row1.getState() == Workout.WorkoutState.currentBreak)
            breakCount--;

        Workout.WorkoutState state1 = row1.getState();
        row1.setStateOnly(row2.getState());
        row2.setStateOnly(state1);

        Collections.swap(rows, position, selection);
        adapter.notifyDataSetChanged();
    }

    /**
     * Mirrors moveRowUp for the row below. The last index is left unchanged, the same state
     * pairing rule applies, and the breakCount adjustments are inverted. Example: moving index 3
     * down gives row1 plan index 4 and row2 plan index 3.
     */
    private void moveRowDown() {
        int position = adapter.getSelectedPosition();

        // bottom row cannot be moved down
        if (position >= rows.size() - 1)
            return;
        Workout row1 = rows.get(position);
        Workout row2 = rows.get(position + 1);

        // done rows or breaks cannot be swapped with current or scheduled items
        if (((row1.getState() == Workout.WorkoutState.done || row1.getState() == Workout.WorkoutState.currentBreak) &&
            (row2.getState() == Workout.WorkoutState.current || row2.getState() == Workout.WorkoutState.sheduled)) ||
            ((row2.getState() == Workout.WorkoutState.done || row2.getState() == Workout.WorkoutState.currentBreak) &&
             (row1.getState() == Workout.WorkoutState.current || row1.getState() == Workout.WorkoutState.sheduled))) {
            Toast.makeText(getActivity(), R.string.cannot_mix_list, Toast.LENGTH_LONG).show();
            return;
        }

        int selection = position + 1;
        selectedPosition = selection;
        adapter.setSelectedPosition(selection);

        row1.setPlanIndex(selection);
        row2.setPlanIndex(position);

        long timeStamp = row1.timestamp;
        row1.timestamp = row2.timestamp;
        row2.timestamp = timeStamp;

        if (row2.getState() == Workout.WorkoutState.currentBreak)
            breakCount--;
        if (row1.getState() == Workout.WorkoutState.currentBreak)
            breakCount++;

        Workout.WorkoutState state1 = row1.getState();
        row1.setStateOnly(row2.getState());
        row2.setStateOnly(state1);

        Collections.swap(rows, position, selection);
        adapter.notifyDataSetChanged();
    }

    /**
     * Commits every row's index. onSkipDays(0) is called either way; only when findCurrentRow
     * finds an entry is that row also passed to onSetRowState(entry, true).
     */
    private void applySave() {
        for (Workout row : rows) {
            // Every row's index is committed before findCurrentRow runs, so the listener callbacks
            // that follow see the saved order.
            row.savePlanIndex();
        }
        int currentEntry = findCurrentRow();

        if (currentEntry == -1)
            listener.onSkipDays(0);
        else {
            listener.onSkipDays(0);
            listener.onSetRowState(currentEntry, true);
        }
    }

    /**
     * Returns the first index whose row is current or a currentBreak with a set count of 0, or -1
     * when there is none. Example: done, then current with 2 sets, then currentBreak with 0 sets
     * gives 2.
     */
    private int findCurrentRow() {
        for (int entry = 0; entry < rows.size(); entry++) {
            Workout row = rows.get(entry);

            if ((row.getState() == Workout.WorkoutState.currentBreak ||
                row.getState() == Workout.WorkoutState.current) &&
                row.getSetCount() == 0)
                return entry;
        }
        return -1;
    }

    /**
     * Restores the indexes and states of every row before onFinish, then redraws the list. Row
     * ids stay with their index while rows move, so each index gets its id back after the sort.
     */
    private void discardChanges() {
        // Timestamps are read by index before the rows are restored and onFinish runs, so the
        // second loop can write each one back to whichever row then sits at that index.
        long[] ids = new long[rows.size()];
        for (int i = 0; i < ids.length; i++) {
            Workout row = rows.get(i);
            ids[i] = row.timestamp;
            row.restorePlanIndex();
            row.restoreState();
        }
        listener.onFinish();
        for (int i = 0; i < ids.length; i++) {
            rows.get(i).timestamp = ids[i];
        }
        adapter.notifyDataSetChanged();
    }

    private void showCoachHelp() {

        String text =
                "<html><body> " +
                        "<span style=\"color:white\">" + getString(R.string.coach_not_necessary_0) +
                        "</span></body></html>";
        new WebViewDialog(getActivity(), getString(R.string.help), text).show(getActivity().getSupportFragmentManager(), text);
    }

    /**
     * The confirm action passes the selected row to onSetRowState with false and then finishes the
     * action mode, which runs onDestroyActionMode. The dialog is only shown from action item 6, so
     * actionMode is set whenever this fires.
     */
    private void setupTimeLine() {
        timeLineDialog = new ConfirmTextDialog(
            getActivity().getString(R.string.time_line_title),
            getActivity().getString(R.string.time_line),
            getActivity().getString(R.string.yes),
            getActivity().getString(R.string.no),
            getActivity(),
            true,
            new ConfirmTextDialog.ConfirmTextListener() {
            @Override
            public void onConfirm() {
                listener.onSetRowState(adapter.getSelectedPosition(), false);
                actionMode.finish();
            }
        });
    }

    public void refreshList() {
        adapter.refreshWindow();
        setListAdapter(adapter);
    }

    // protected - allows to use another class for editing a row
    protected void setEditorClass(Class<?> editor) {
        editorClass = editor;
    }

    /**
     * Does nothing until onActivityCreated has built the adapter; after that it refreshes the
     * adapter's window and redraws the list.
     */
    public void reloadRows() {
        if (adapter == null)
            return;
        adapter.refreshWindow();
        adapter.notifyDataSetChanged();
    }

    /**
     * Empty hook that runs once the adapter exists and before the first refreshList; a subclass
     * can override it.
     */
    public void onRowsReady() {

    }

    /**
     * Static, so every PlanFragment shares it. onActivityCreated sets it from isLiteBuild and
     * passes it to the adapter.
     */
    public static boolean showTimes = true;

    // *** fragment life cycle ***

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be ActivityAutocoachMain. The listener, the rows and the adapter all come
        // from it or are built on it here, after onCreate has built the dialogs.
        ActivityAutocoachMain activity = (ActivityAutocoachMain) getActivity();
        showTimes = ActivityAutocoachMain.isLiteBuild(activity);
        listener = activity.getPlanListener();
        rows = activity.getWorkouts();
        adapter = new WorkoutAdapter(getActivity(), R.layout.workout_row, rows, rowListener, showTimes);
        onRowsReady();
        refreshList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Created once per fragment. onDestroyActionMode shows it; confirm goes to applySave and
        // discard goes to discardChanges.
        saveDialog = new ConfirmDialog(getString(R.string.save_request_title),
                getString(R.string.save_request_text),
                getActivity(),
                true,
                new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                applySave();
            }

            @Override
            public void onDiscard() {
                discardChanges();
            }
        });
        setupTimeLine();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds ids 1 (plan generator) and 3 (list help); onOptionsItemSelected also has branches
        // for ids 0 and 2.
        MenuItem generator = menu.add(Menu.NONE, 1, 0, R.string.workout_plan_generator).setIcon(R.drawable.ic_action_plan);
        MenuItemCompat.setShowAsAction(generator, MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem help = menu.add(Menu.NONE, 3, 0, R.string.help).setIcon(R.drawable.ic_action_help);
        MenuItemCompat.setShowAsAction(help, MenuItem.SHOW_AS_ACTION_ALWAYS);


        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.traing_shedule_layout, container, false);
        backgroundLayout = (LinearLayout) v.findViewById(R.id.main_background);

        ThemeColors colors = ThemeColors.getInstance(getActivity());
        backgroundLayout.setBackgroundColor(colors.getLayoutBackground());

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 0:
                listener.onRefresh();
                break;
            case 1:
                // Example: with 4 or more sheduled rows, the generator request shows coach help;
                // with 3, it asks the listener to clear the plan.
                if (countScheduled() >= 4) {
                    showCoachHelp();
                }
                else
                    listener.onClearAll();
                 break;
            case 2:
                startWorkout();
                break;
            case 3:
                showListHelp();
                 break;
            default:
                break;
        }
        // Every branch falls through to here, so the superclass result is returned for each id.
        return super.onOptionsItemSelected(menuItem);
    }

    //end of fragment life cycle
}
