/*
 * Runs the screen for one workout session. onCreate reads the show_buttons preference,
 * onCreateView inflates and configures the WorkoutSurface, and onActivityCreated then starts the
 * activity's service, creates the wake lock and speech helper, and binds the activity's CoachTimer
 * through showWorkout. Events from the surface pass through surfaceListener to the activity's
 * WorkoutListener, while the options menu toggles the controls and shows help for the current
 * mode. onDestroy releases the surface, writes show_buttons back, shuts down speech and drops the
 * wake lock.
 */
package com.ps.autocoach;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Screen for running one workout session. It binds the CoachTimer to a WorkoutSurface, holds a
 * partial wake lock and passes surface events on to the hosting ActivityAutocoachMain.
 */
public class WorkoutFragment extends Fragment {
    private static final String TAG = "WorkoutFragment";

    SpeechHelper speech = null;
    WorkoutSurface workoutSurface;
    WorkoutListener listener;
    CoachTimer workout;

    private Intent serviceIntent = null;
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    private boolean guestMode = false;
    private Menu optionsMenu = null;
    private boolean menuBuilt = false;
    /**
     * Counts taps on the controls toggle made outside workout mode; a tap in workout mode resets
     * it to 0, and so does each warning.
     */
    private int invalidControlsTaps = 0;

    ThemeColors settings = null;

    String lastTitle = "";

    Workout.WorkoutState state = Workout.WorkoutState.sheduled;
    boolean showControls = true;
    boolean shopVisible = false;

    /**
     * Asks for a count after a set finishes, bounded by the activity's getMaxPushups. The answer
     * replaces the reps of the set at that entry, if CoachTimer has one, and the surface is
     * redrawn.
     */
    private void showRowValueDialog(int entry) {
        String text =
                "<html><body> " +
                        "<span style=\"color:white\">" + getString(R.string.test_ask_0) + "</span>" +
                "</body></html>";

        new QuestionDialog(getActivity(), getString(R.string.app_name), text, "", entry, ((ActivityAutocoachMain) getActivity()).getMaxPushups(), new QuestionDialog.QuantitySetListener() {
            @Override
            public void onQuantitySet(int quantity, int entry) {
                Workout.WorkoutSet set = workout.getSet(entry);
                if (set != null) {
                    set.reps = quantity;
                    workoutSurface.redraw();
                }
            }
        }).show(getActivity().getSupportFragmentManager(), "");
    }

    private void showHelpDialog(String text) {
        new WebViewDialog(getActivity(), getString(R.string.help), text).show(getActivity().getSupportFragmentManager(), text);
    }

    /**
     * Runs from onActivityCreated, which comes after onCreateView, so workoutSurface already
     * exists here. showControls and shopVisible are replaced by the activity's values, overriding
     * what loadPreferences read in onCreate.
     */
    private void setupWorkout() {
        ActivityAutocoachMain activity = (ActivityAutocoachMain) getActivity();

        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off. It is only
        // created here; acquireWakeLock and releaseWakeLock take and drop it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        serviceIntent = new Intent(getActivity(), activity.getServiceClass());
        // The service class is supplied by the activity.
        getActivity().startService(serviceIntent);

        speech = new SpeechHelper(getActivity());

        listener = activity.getWorkoutListener();
        workout = activity.getWorkoutSession();
        showControls = activity.isShowButtons();
        shopVisible = activity.isAchievementsEnabled();

        showWorkout(workout, activity.isWorkoutInProgress());
        workoutSurface.setSpeech(speech);
    }



    private void loadPreferences() {
        SharedPreferences preferences = getActivity().getSharedPreferences("main_preferences", Context.MODE_PRIVATE);
        // Defaults to true when the key has never been saved; savePreferences writes the same key
        // on destroy.
        showControls = preferences.getBoolean("show_buttons", true);
    }

    private void showModeHelp() {
        String text;
        // Only workout, waitForCoach and rest have help text; any other mode shows no dialog.
        switch (workout.mode) {
            case workout:
                text = workoutHelpText();
                break;
            case waitForCoach:
                text = coachHelpText();
                break;
            case rest:
                text = restHelpText();
                break;
            default: return;
        }
        showHelpDialog(text);
    }

    private String workoutHelpText() {
        String text =
                "<html><body> " +
                        "<span style=\"color:white\">" + getString(R.string.workout_mode_help_title) +
                        "<UL>" +
                        "<LI>" + getString(R.string.workout_mode_help_0) +
                        "<LI>" + getString(R.string.workout_mode_help_1) +
                        "<LI>" + getString(R.string.workout_mode_help_2) +
                        "<LI>" + getString(R.string.workout_mode_help_3) +
                        "<LI>" + getString(R.string.workout_mode_help_4) +
                        "</UL>" +
                        getString(R.string.workout_mode_help_confirmation) +
                        "</span></body></html>";
        return text;
    }

    private String restHelpText() {
        String text =
                "<html><body> " +
                        "<span style=\"color:white\">" + getString(R.string.rest_mode_help_title) +
                        "<UL>" +
                        "<LI>" + getString(R.string.rest_mode_help_0) +
                        "<LI>" + getString(R.string.rest_mode_help_1) +
                        "<LI>" + getString(R.string.rest_mode_help_2) +
                        "</UL>" +
                        "</span></body></html>";
        return text;
    }

    private String coachHelpText() {
        String text =
                "<html><body> " +
                        "<span style=\"color:white\">" + getString(R.string.coach_mode_help_title) +
                        "</span></body></html>";
        return text;
    }

    private void showGuestHelp() {
        String text =
                "<html><body> " +
                        "<span style=\"color:white\">" +
                        getString(R.string.guest_mode) +
                        "</span></body></html>";
        new WebViewDialog(getActivity(), getString(R.string.help), text).show(getActivity().getSupportFragmentManager(), text);
    }

    // the surface is null until the view has been created
    public void showWorkout(CoachTimer workout, boolean isGuest) {
        // Each call with isGuest true shows the guest help again. A call made before onCreateView
        // only stores the fields and binds nothing.
        guestMode = isGuest;
        this.workout = workout;
        if (guestMode)
            showGuestHelp();
        if (workoutSurface != null) {
            workoutSurface.bindWorkout(surfaceListener, workout);
            workoutSurface.setButtonState(TouchImageButton.ButtonState.normal);
        }
    }

    public void setShopVisible(boolean shopVisible) {
        // Only a change reaches the surface. workoutSurface is used without a null check, so the
        // view must exist before this is called.
        if (this.shopVisible != shopVisible) {
            this.shopVisible = shopVisible;
            workoutSurface.updateShopVisible(this.shopVisible);
        }
    }

    public boolean isGuest() {
        return guestMode;
    }

    public interface WorkoutListener {
        void onHomeSelected();
        void onShopRequested();
        void onNewPlanRequested();
        void onWorkoutFinished(int progress, boolean save, boolean completed);
    }

    /**
     * The item offers the opposite of the current state: with controls hidden, it shows the show
     * icon and title. menuBuilt stops a second item from being added until onCreateOptionsMenu
     * clears it.
     */
    void addControlsItem() {
        if (menuBuilt)
            return;
        int icon;
        int title;
        if (showControls == false) {
            icon = R.drawable.ic_action_control_visible;
            title = R.string.show_controls;
        }
        else {
            icon = R.drawable.ic_action_control_hiden;
            title = R.string.hide_controls;
        }

        MenuItem item = optionsMenu.add(Menu.NONE, 1, 0, getString(title)).setIcon(icon);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuBuilt = true;
    }

    public void savePreferences() {
        SharedPreferences preferences = getActivity().getSharedPreferences("main_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("show_buttons", showControls);
        // commit writes synchronously, so the value is stored before onDestroy continues.
        editor.commit();
    }

    WorkoutSurface.WorkoutListener surfaceListener = new WorkoutSurface.WorkoutListener() {
        @Override
        public void onSetCompleted(int entry) {
            showRowValueDialog(entry);
        }

        @Override
        public void onFinish(int progress, boolean completed) {
            // Guest sessions are reported with save false and all other sessions with save true.
            listener.onWorkoutFinished(progress, !guestMode, completed);
        }

        @Override
        public void onNewPlanRequested() {
            listener.onNewPlanRequested();
        }

        @Override
        public void onShopRequested() {
            listener.onShopRequested();
        }
    };

    public WorkoutSurface.WorkoutState getSurfaceState() {
        return workoutSurface.getState();
    }

    public void acquireWakeLock() {
        // Wake locks are reference counted by default, so the isHeld checks keep at most one
        // acquire outstanding and let a single release free it.
        if (!wakeLock.isHeld())
            wakeLock.acquire();
    }

    public void releaseWakeLock() {
        if (wakeLock.isHeld()) wakeLock.release();
    }

    // *** fragment life cycle ***

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupWorkout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        loadPreferences();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;
        // Cleared so that addControlsItem adds the toggle to this new menu; the toggle (id 1,
        // order 0) sorts before help (id 2, order 1).
        menuBuilt = false;
        addControlsItem();
        MenuItem controls = menu.add(Menu.NONE, 2, 1, R.string.help).setIcon(R.drawable.ic_action_help);
        MenuItemCompat.setShowAsAction(controls, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.workout_layout, container, false);
        workoutSurface = (WorkoutSurface) v.findViewById(R.id.workout_surface);
        workoutSurface.prepareResources();
        workoutSurface.setControlsVisible(showControls);
        workoutSurface.setShopVisible(shopVisible);
        workoutSurface.setTodayWorkout(this);
        return v;
    }

    @Override
    public void onDestroy() {
        // The surface is released and showControls is saved before speech stops and the wake lock
        // is dropped.
        workoutSurface.release();
        savePreferences();
        speech.shutdown();

        releaseWakeLock();
        super.onDestroy();
    }

    // option menu
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 0:
                listener.onHomeSelected();
                return true;
            case 1:
                int icon;
                int title;

                // Flips showControls first, then sets the item's title and icon to offer the
                // reverse and passes the new value to the surface.
                showControls = !showControls;

                if (showControls == false) {
                    icon = R.drawable.ic_action_control_visible;
                    title = R.string.show_controls;
                }
                else {
                    icon = R.drawable.ic_action_control_hiden;
                    title = R.string.hide_controls;
                }
                menuItem.setTitle(getString(title));
                menuItem.setIcon(icon);

                workoutSurface.updateControlsVisible(showControls);

                // outside workout mode, warn after more than four taps
                if (workout.mode != CoachTimer.TimerMode.workout) {
                    // Example: outside workout mode, taps 1 to 4 return silently and tap 5 shows
                    // the warning and resets the count, so the warning repeats every fifth tap; a
                    // tap in workout mode resets the count without a warning.
                    invalidControlsTaps++;
                    if (invalidControlsTaps > 4) {
                        Toast.makeText(getActivity(), R.string.invalid_controls_mode, Toast.LENGTH_SHORT).show();
                    } else
                        return true;
                }

                invalidControlsTaps = 0;
                return true;

            case 2:
                showModeHelp();
                return true;
            default:
                // Ids other than 0, 1 and 2 go to the superclass.
                return super.onOptionsItemSelected(menuItem);
        }
    }

    //end of fragment life cycle
}
