package com.ps.autocoach;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Keeps a copy of each widget picture as it is posted. Android copies the views' bitmaps when they
 * are sent to the home screen, so the widget recycles its buffer right after; Robolectric applies
 * them in place, where the recycled bitmap could no longer be read.
 */
@Implements(AppWidgetManager.class)
public class WidgetShadow extends ShadowAppWidgetManager {
    static Bitmap posted;

    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        super.updateAppWidget(appWidgetId, views);
        ImageView image = getViewFor(appWidgetId).findViewById(R.id.widget_image);
        posted = ((BitmapDrawable) image.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }
}
