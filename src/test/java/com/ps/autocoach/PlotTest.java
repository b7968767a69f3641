/*
 * Checks SimplePlot's bar heights by recording drawRect calls on a Canvas subclass, and PlotItem's
 * Parcel round trip of two longs.
 */
package com.ps.autocoach;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SimplePlot, a bar chart view, and PlotItem, a Parcelable value holder. */
@RunWith(RobolectricTestRunner.class)
public class PlotTest {
    @Test
    public void simplePlotDrawsItsItemsScaledToTheLargest() {
        SimplePlot plot = new SimplePlot(RuntimeEnvironment.getApplication(), null);
        // layout gives the view its 200 by 100 size; View.draw neither measures nor lays out, so
        // without this call the plot would have no size.
        plot.layout(0, 0, 200, 100);
        plot.setItems(new ArrayList<>(Arrays.asList(45f, 90f, 30f)));
        List<String> bars = new ArrayList<>();
        plot.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                // Only rects with a positive top are recorded as bars. Worked: 81 px for 90 is 0.9
                // px per unit, so 45 gives 40.5 and 30 gives 27.
                if (top > 0) bars.add(String.valueOf(bottom - top));
                super.drawRect(left, top, right, bottom, paint);
            }
        });
        // The largest reaches 90 % of the 90 px chart area.
        assertEquals("[40.5, 81.0, 27.0]", bars.toString());
    }

    @Test
    public void plotItemGoesThroughAParcelAndBack() {
        Parcel parcel = Parcel.obtain();
        parcel.writeLong(7);
        parcel.writeLong(11);
        // The position is reset before reading; otherwise createFromParcel would start after the
        // written data.
        parcel.setDataPosition(0);
        // The item is built from two raw longs and must write back the same two in the same order.
        PlotItem item = PlotItem.CREATOR.createFromParcel(parcel);
        Parcel copy = Parcel.obtain();
        item.writeToParcel(copy, 0);
        copy.setDataPosition(0);
        assertEquals(7, copy.readLong());
        assertEquals(11, copy.readLong());
    }
}
