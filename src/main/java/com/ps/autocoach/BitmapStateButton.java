/*
 * Draws a button whose normal-state image follows the workout surface state. setBitmaps keeps four
 * surface-state images and passes the default and pressed ones to the parent. drawButton picks one
 * image per frame, draws it centred on the canvas origin, then records the on-screen bounds and
 * the touch rectangle.
 */
package com.ps.autocoach;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Vibrator;

public class BitmapStateButton extends TouchImageButton {

    private Bitmap defaultBitmap = null;
    private Bitmap waitingBitmap = null;
    private Bitmap restBitmap = null;
    private Bitmap finishedBitmap = null;

    BitmapStateButton(Context context, String text, Vibrator vibrator, boolean big) {
        super(context, text, vibrator, big);
    }

    public void setBitmaps(Bitmap defaultBitmap, Bitmap waitingBitmap, Bitmap restBitmap, Bitmap finishedBitmap, Bitmap pressedBitmap) {

        super.setBitmaps(defaultBitmap, pressedBitmap);
        this.defaultBitmap = defaultBitmap;
        this.waitingBitmap = waitingBitmap;
        this.restBitmap = restBitmap;
        this.finishedBitmap = finishedBitmap;
    }

    public void drawButton(Canvas canvas, float minX, float minY, float maxX, float maxY, float scale, Paint paint, WorkoutSurface.WorkoutState surfaceState) {

        // bounds is centered on the canvas origin and scaled by the given scale. The caller must
        // therefore translate the canvas to the button center first.
        bounds.left = - bitmapWidth / 2 * scale;
        bounds.right = bitmapWidth / 2 * scale;
        bounds.top = - bitmapHeight / 2 * scale;
        bounds.bottom = bitmapHeight / 2 * scale;
        Bitmap bitmap;
        // In the normal state the image is chosen by surface state: rest, isWaiting and finished
        // have their own images, and any other surface state uses the default one. The pressed
        // state uses the parent's pressedBitmap.
        switch (state) {
            case normal:
                switch (surfaceState) {
                    case rest:
                        bitmap = restBitmap;
                        break;
                    case isWaiting:
                        bitmap = waitingBitmap;
                        break;
                    case finished:
                        bitmap = finishedBitmap;
                        break;
                    default:
                        bitmap = defaultBitmap;
                        break;
                }
                break;
            case pressed:
                bitmap = pressedBitmap;
                break;
            default:
                // Other button states draw nothing, but they still update bounds and touchBounds,
                // just as the drawing path does.
                canvas.getMatrix().mapRect(bounds);
                touchBounds.set(minX, minY, maxX, maxY);
                return;
        }
        canvas.drawBitmap(bitmap, null, bounds, paint);
        // After this, bounds holds device coordinates mapped through the canvas matrix, while the
        // touch rectangle takes the caller's values unchanged.
        canvas.getMatrix().mapRect(bounds);
        touchBounds.set(minX, minY, maxX, maxY);
    }

}
