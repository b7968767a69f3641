/*
 * Draws a BarChartView onto a canvas that records the text of each drawText call, with the y axis
 * off, and checks which bar labels appear for a wide chart and a narrow one.
 */
package com.ps.autocoach;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The bar chart's day labels: one a bar where each fits its bar, a few spread out where not. */
@RunWith(RobolectricTestRunner.class)
public class BarChartViewTest {
    /**
     * Bars are valued 1 up to bars, with the same second value and colour, so the expected labels
     * are the bars' numbers.
     */
    static List<String> labels(int width, int bars) {
        BarChartView chart = new BarChartView(RuntimeEnvironment.getApplication(), width, 120);
        chart.setShowYAxis(false);
        ArrayList<BarChartView.Bar> values = new ArrayList<>();
        for (int i = 0; i < bars; i++) {
            values.add(new BarChartView.Bar(i + 1, 1, Color.BLUE));
        }
        chart.setBars(values);
        chart.updateNormalizer();
        List<String> labels = new ArrayList<>();
        // The chart draws on its canvas field; replacing it before drawChart sends every label to
        // the recording canvas.
        chart.canvas = new Canvas(Bitmap.createBitmap(width, 120, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        };
        chart.drawChart();
        return labels;
    }

    @Test
    public void labelsTooWideForTheirBarsAreSpreadOut() {
        assertEquals("[1, 2, 3, 4, 5]", labels(1000, 5).toString());
        // At 120 px not every label of ten bars fits, so every other one from 1 is drawn and the
        // last, 10, is still shown.
        assertEquals("[1, 3, 5, 7, 9, 10]", labels(120, 10).toString());
    }
}
