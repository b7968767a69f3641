package com.ps.squatcoach;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ps.autocoach.R;
import com.ps.autocoach.WorkoutFragment;
import com.ps.autocoach.WorkoutSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start under Robolectric, the host here: `mvn -q test -Dtest=AppStart` opens the
 * launcher as a user does, lets it run a few seconds, prints what the screen shows and writes a
 * picture of the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** Opens the launcher and lets the main looper and the app's day timer run for the given time. */
    static SquatsCoachActivityAutocoachMain launch(int millis) throws InterruptedException {
        SquatsCoachActivityAutocoachMain activity =
                Robolectric.buildActivity(SquatsCoachActivityAutocoachMain.class).setup().get();
        run(millis);
        return activity;
    }

    /** Lets the app run: the main looper's clock and real time both move on. */
    static void run(int millis) throws InterruptedException {
        for (int done = 0; done < millis; done += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }

    static String screen(SquatsCoachActivityAutocoachMain activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.containerView);
        String text = "title: " + toolbar.getTitle() + "\nscreen: " + shown.getClass().getSimpleName();
        if (shown instanceof WorkoutFragment) {
            text += "\nworkout screen: " + ((WorkoutFragment) shown).getSurfaceState();
        }
        return text;
    }

    /** The window as drawn, with the workout surface's own pixels in its place. */
    static Bitmap picture(SquatsCoachActivityAutocoachMain activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        WorkoutSurface surface = activity.findViewById(R.id.workout_surface);
        if (surface != null && SurfaceShadow.frameOf(surface) != null) {
            int[] at = new int[2];
            surface.getLocationInWindow(at);
            canvas.drawBitmap(SurfaceShadow.frameOf(surface), at[0], at[1], null);
        }
        return bitmap;
    }

    @Test
    public void start() throws Exception {
        SquatsCoachActivityAutocoachMain activity = launch(3000);
        System.out.println(screen(activity));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }
}
