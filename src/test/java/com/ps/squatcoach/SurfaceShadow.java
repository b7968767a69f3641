package com.ps.squatcoach;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a SurfaceView, which Robolectric leaves out: once the view is attached its
 * holder reports surfaceCreated, and lockCanvas hands out a Canvas over a Bitmap (the surface's
 * pixels), so the app's own drawing and touch areas work.
 */
@Implements(SurfaceView.class)
public class SurfaceShadow extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        view.post(() -> {
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.callbacks)) {
                callback.surfaceCreated(holder);
            }
        });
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
        public synchronized Canvas lockCanvas() {
            if (pixels == null) {
                DisplayMetrics metrics = view.getResources().getDisplayMetrics();
                int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
                int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
                pixels = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(pixels);
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            posted = pixels.copy(Bitmap.Config.ARGB_8888, false);
        }

        @Override
        public Rect getSurfaceFrame() {
            return pixels == null ? new Rect() : new Rect(0, 0, pixels.getWidth(), pixels.getHeight());
        }
    }
}
