package com.ps.squatcoach;

import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.ps.autocoach.R;
import com.ps.autocoach.UserListDao;
import com.ps.autocoach.WorkoutSurface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app as a user does: its database, the workout surface's buttons and the dialogs. */
class Drive {
    /** Stores plan days as the app's database holds them: "reps;break;..." and the DONE and day_type codes. */
    static void plan(Object[]... days) {
        UserListDao dao = new UserListDao(RuntimeEnvironment.getApplication()).open();
        for (Object[] day : days) {
            ContentValues values = new ContentValues();
            values.put("workout", (String) day[0]);
            values.put("DONE", (Integer) day[1]);
            values.put("day_type", (Integer) day[2]);
            dao.insert(values);
        }
        dao.close();
    }

    /** The plan as the database holds it now, a "pattern DONE day_type" string a day. */
    static java.util.List<String> rows() {
        UserListDao dao = new UserListDao(RuntimeEnvironment.getApplication()).open();
        java.util.List<String> rows = new java.util.ArrayList<>();
        android.database.Cursor cursor = dao.queryAll();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(cursor.getColumnIndex("workout")) + " " + cursor.getInt(cursor.getColumnIndex("DONE"))
                    + " " + cursor.getInt(cursor.getColumnIndex("day_type")));
        }
        cursor.close();
        dao.close();
        return rows;
    }

    static android.content.SharedPreferences main() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("main_preferences", 0);
    }

    static android.content.SharedPreferences settings() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Chooses an item of the main screen's drawer. */
    static void drawer(SquatsCoachActivityAutocoachMain activity, int item) throws InterruptedException {
        android.support.design.widget.NavigationView navigation = activity.findViewById(R.id.navigationView);
        navigation.getMenu().performIdentifierAction(item, 0);
        AppStart.run(300);
    }

    static Fragment shown(SquatsCoachActivityAutocoachMain activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    static String toast() {
        return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Opens the screen that activity started for a result, as the system does. */
    static <T extends android.app.Activity> T open(android.app.Activity activity, Class<T> type) throws InterruptedException {
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        T opened = org.robolectric.Robolectric.buildActivity(type, started.intent).setup().get();
        AppStart.run(300);
        return opened;
    }

    /** Hands the result that an opened screen set back to the activity that started it. */
    static void giveBack(android.app.Activity activity, android.app.Activity opened) throws InterruptedException {
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(opened);
        org.robolectric.Shadows.shadowOf(activity).receiveResult(opened.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        AppStart.run(1500);
    }

    /** Opens the screen the activity started for a result, leaves it with back, and hands its result back. */
    @SuppressWarnings("unchecked")
    static android.app.Activity returnFrom(android.app.Activity activity) throws InterruptedException {
        android.content.Intent started = org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivityForResult().intent;
        android.app.Activity opened = open(activity, (Class<? extends android.app.Activity>) classOf(started));
        opened.onBackPressed();
        giveBack(activity, opened);
        return opened;
    }

    static Class<?> classOf(android.content.Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses an item of the action mode that owner (a screen) has open. */
    static void actionItem(Object owner, int id) throws InterruptedException {
        android.support.v7.view.ActionMode mode = ReflectionHelpers.getField(owner, "actionMode");
        mode.getMenu().performIdentifierAction(id, 0);
        AppStart.run(300);
    }

    /** Taps (or long-presses) row of the list that a screen shows. */
    static void row(android.widget.ListView list, int row, boolean longPress) throws InterruptedException {
        View view = list.getAdapter().getView(row, null, list);
        if (longPress) {
            view.performLongClick();
        } else {
            view.performClick();
        }
        AppStart.run(300);
    }

    static Object[] day(String pattern, int done, int type) {
        return new Object[]{pattern, done, type};
    }

    static WorkoutSurface surface(SquatsCoachActivityAutocoachMain activity) {
        return activity.findViewById(R.id.workout_surface);
    }

    /** Taps one of the surface's own buttons (a field of its renderer) where it was last drawn. */
    static void tap(SquatsCoachActivityAutocoachMain activity, String button) throws InterruptedException {
        WorkoutSurface surface = surface(activity);
        Object renderer = ReflectionHelpers.getField(surface, "controller");
        RectF bounds = ReflectionHelpers.getField(ReflectionHelpers.getField(renderer, button), "bounds");
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY(), 0);
        surface.dispatchTouchEvent(down);
        surface.dispatchTouchEvent(up);
        AppStart.run(200);
    }

    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return (T) fragment;
            }
        }
        return null;
    }

    /** Presses a button of an open dialog. */
    static void press(DialogFragment dialog, int id) throws InterruptedException {
        assertNotNull(dialog);
        View button = dialog.getView().findViewById(id);
        assertNotNull(button);
        button.performClick();
        AppStart.run(200);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
