package com.ps.squatcoach;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The host's part of a SurfaceView, which Robolectric leaves out: once the view is attached its
 * holder reports surfaceCreated, and surfaceDestroyed once it is detached; lockCanvas hands out a
 * Canvas over a Bitmap (the surface's pixels) and holds the surface until the frame is posted, so
 * the app's own drawing and touch areas work.
 */
@Implements(SurfaceView.class)
public class SurfaceShadow extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        holder.destroyed = false;
        view.post(() -> {
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.callbacks)) {
                if (!holder.destroyed) callback.surfaceCreated(holder);
            }
        });
    }

    /**
     * As Android does when the view leaves the window: a frame being drawn is finished first, later
     * lockCanvas calls get null, and the holder's callbacks hear that the surface is gone.
     */
    @Implementation
    protected void onDetachedFromWindow() {
        holder.surfaceLock.lock();
        holder.destroyed = true;
        holder.surfaceLock.unlock();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.callbacks)) {
            callback.surfaceDestroyed(holder);
        }
        reflector(SurfaceViewReflector.class, view).onDetachedFromWindow();
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The surface's last posted frame, or null before one is drawn. */
    public static Bitmap frameOf(SurfaceView view) {
        return ((SurfaceShadow) Shadow.extract(view)).holder.posted;
    }

    private class Holder implements SurfaceHolder {
        final List<Callback> callbacks = new ArrayList<>();
        Bitmap pixels;
        Bitmap posted;
        final ReentrantLock surfaceLock = new ReentrantLock();
        boolean destroyed;

        @Override public void addCallback(Callback callback) { callbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Surface getSurface() { return null; }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }

        @Override
        public Canvas lockCanvas() {
            surfaceLock.lock();
            // Robolectric keeps an earlier test's activity alive; its surface went with that test.
            if (destroyed || view.getContext().getApplicationContext() != RuntimeEnvironment.getApplication()) {
                surfaceLock.unlock();
                return null;
            }
            if (pixels == null) {
                DisplayMetrics metrics = view.getResources().getDisplayMetrics();
                int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
                int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
                pixels = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(pixels);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            posted = pixels.copy(Bitmap.Config.ARGB_8888, false);
            surfaceLock.unlock();
        }

        @Override
        public Rect getSurfaceFrame() {
            return pixels == null ? new Rect() : new Rect(0, 0, pixels.getWidth(), pixels.getHeight());
        }
    }
}
