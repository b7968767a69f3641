/*
 * Draws a translucent bar chart of floats that are stored as fractions of their largest value.
 * onDraw gives the top 90% of the visible area to the grid and bars, and the rest to the X labels.
 * When the Y axis is on, drawYLabels runs first, and the width it returns shifts everything to the
 * right. drawBars and drawXLabels work out the same column layout, so each number lines up with
 * its bar.
 */
package com.ps.autocoach;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

public class SimplePlot extends View {
    /**
     * Values from setItems divided by their largest value; for a positive maximum the biggest
     * entry is 1.
     */
    ArrayList<Float> items;
    
    float scale;
    NumberFormat numberFormat;
    
    Paint axisPaint, barPaint, textPaint, gridPaint;
    
	int axisColor = Color.WHITE;
	
	int skin = 0;
	int defaultColor = Color.WHITE;
	int textColor = Color.WHITE;

	private boolean showAxisY = false;

	/**
	 * Largest raw value from the last non-empty list given to setItems; drawYLabels multiplies
	 * fractions by it to label the axis.
	 */
	float maxValue = 0;
    
    public SimplePlot(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		items = new ArrayList<Float>();
		scale = 1;
		numberFormat = NumberFormat.getInstance();

		initPaints();
		
		numberFormat.setMaximumFractionDigits(1);
	}
    
	private void initPaints() {
		axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	axisPaint.setColor(axisColor);
    	float[] dashes = new float[]{1, 1};
    	axisPaint.setPathEffect(new DashPathEffect(dashes, 2));

    	gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	gridPaint.setColor(Color.argb(100, 255, 255, 255));
    	
    	barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	barPaint.setColor(Color.argb(100, 0, 0, 255));
    	
    	textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	textPaint.setColor(Color.WHITE);
    	textPaint.setTextSize(dpToPx(8));
	}

	private void drawXLabels(Canvas canvas, Rect rect) {
		
		// Integer division: at density 2, dpToPx(10) is 20, so a 600 px wide rect gets a 30 px
		// margin on each side, with the left one offset by rect.left.
		float dataMarginLeft = rect.left + rect.width() / dpToPx(10);
		float dataMarginRight = rect.width() / dpToPx(10);
		
		float itemWidth = 20;
		float spacing = 2;
		// With 12 items in 540 px, each column is 45 px wide; 5 items would give 108 px, which the
		// next check caps at 40. With no items, the loops below never run.
		if (items.size() > 0) itemWidth = (rect.width() - 2 * dataMarginRight) / items.size();
		if (itemWidth > 50) {
			itemWidth = 40;
			spacing = 2;
		}
		
		float barWidth = itemWidth - spacing;
		
		// If any label is wider than its bar, no bar gets its own label, and the six spaced labels
		// below are used instead.
		boolean allIn = true;
		Rect r = new Rect();
		Rect t = new Rect();
		
		for (int i=0; i<items.size(); i++) {
			float l = i * itemWidth + dataMarginLeft;
			String dataStr = (i + 1) + "";
			r.set((int)(l), rect.top, (int)(l + barWidth), rect.bottom);
			textPaint.getTextBounds(dataStr, 0, dataStr.length(), t);

			if (t.width() > r.width()) allIn = false;
		}
		
		if (allIn) {
			for (int i=0; i<items.size(); i++) {
				float l = i * itemWidth + dataMarginLeft;
				String dataStr = (i + 1) + "";
				r.set((int)(l), rect.top, (int)(l + barWidth), rect.bottom);
				textPaint.getTextBounds(dataStr, 0, dataStr.length(), t);
				canvas.drawText(dataStr, r.centerX() - t.width()/2, r.centerY() + t.height()/2, textPaint);
			}
		} else {
			// Labels do not fit under every bar: draw six evenly spaced ones instead
			float n = 5;
			int step = items.size() / (int)n;
			// Five equal steps across the data width, starting at the centre of the first bar.
			int w = (int) (rect.width() - 2 * dataMarginRight - barWidth)/5;
			int m1 = w - dpToPx(2);
			int left = (int)(dataMarginLeft + barWidth/2);
			for (int i=0; i<n+1; i++) {
				// With 24 items, i = 1 gives 24 * 1 / 5 = 4.8, truncated to 4 and shown as 5; the
				// last label, 25, is decremented to 24.
				int hours = (int)(items.size() * i / n) + 1;
				if (i == n) hours--;
				String hoursStr = hours + "";
				textPaint.getTextBounds(hoursStr, 0, hoursStr.length(), t);
				r.set(i * w + left, rect.top, i * w + m1 + left, rect.bottom);
				// The label's centre, not its left edge, sits on the tick.
				canvas.drawText(hoursStr, r.left - t.width()/2, r.centerY() + t.height()/2, textPaint);
			}
			
		}
		
	}
	
	private void drawGrid(Canvas canvas, Rect rect, int lLines, int hLines) {
    	
    	// With the Y axis shown, the translucent fill also covers the label column from x = 0.
    	if (showAxisY) canvas.drawRect(0, 0, rect.right, rect.height(), gridPaint);
    	canvas.drawRect(rect.left, 0, rect.right, rect.height(), gridPaint);
    	
    	float x1 = rect.left;
    	// Integer pixel steps. The counts include the border lines, so 5 and 6 give three inner
    	// vertical and four inner horizontal lines; a count below 2 divides by zero.
    	float step1 = rect.width()/(lLines-1);
    	float y1 = 0;
    	float step2 = rect.height()/(hLines-1);
    	
    	for (int i=1; i<lLines-1; i++) {
    		float x = x1 + step1 * i;
    		canvas.drawLine(x, 0, x, rect.height(), axisPaint);
    	}
    	
    	for (int i=1; i<hLines-1; i++) {
    		float y = y1 + step2 * i;
    		canvas.drawLine(rect.left, y, rect.right, y, axisPaint);
    	}
    	
    }

	/**
	 * Returns the widest label plus 2 dp, which onDraw uses as the plot offset, or 0 when there
	 * are no items.
	 */
	private int drawYLabels(Canvas canvas, Rect rect, int lLines, int hLines) {
		int result = 0;
		
		if (items == null) return result;
    	float step2 = rect.height()/(hLines-1);
    	
    	float bottom = 0.9f;
    	float highY = 0;
    	
    	if (items.size() <= 0) return result;
    	
    	highY = Collections.max(items);
    	float highestY = Collections.max(items);
    	float highY2 = highestY/(hLines-1);

    	String highStr = "0";
    	Rect r = new Rect();

    	int labelWidth = 0;
    	
    	// The first pass only measures, so every label can be right-aligned to the widest one.
    	for (int i=1; i<hLines-1; i++) {
    		// Bars reach 90% of the height, hence the division by 0.9. With highY 1, hLines 6,
    		// maxValue 90 and scale 1: i = 1 gives 0.8 / 0.9 * 90 = 80, then 60, 40 and 20.
    		float y = (highY - highY2 * i) / bottom;
    		highStr = numberFormat.format(y * maxValue * scale);
    		textPaint.getTextBounds(highStr, 0, highStr.length(), r);
    		if (r.width() > labelWidth) labelWidth = r.width();
    	}
    	
    	labelWidth = labelWidth + dpToPx(2);
    	result = labelWidth;
    	
    	for (int i=1; i<hLines-1; i++) {
    		float y = (highY - highY2 * i) / bottom;
    		highStr = numberFormat.format(y * maxValue * scale);
    		textPaint.getTextBounds(highStr, 0, highStr.length(), r);
    		
    		if (r.width() > labelWidth) labelWidth = r.width();
    		// Right-aligned 2 dp before labelWidth and vertically centred on the grid line at i *
    		// step2.
    		canvas.drawText(highStr +"", labelWidth - r.width() - dpToPx(2),
					(i * step2) + 0 + r.height()/2, textPaint);
    	}
    	
    	return result;
    }
    
    private void drawBars(Canvas canvas, Rect rect) {
		
		double max = rect.height() * 0.9;
		
		float dataMarginLeft = rect.left + rect.width() / dpToPx(10);
		float dataMarginRight = rect.width() / dpToPx(10);
		
		float itemWidth = 20;
		float spacing = 2;
		if (items.size() > 0) itemWidth = (rect.width() - 2 * dataMarginRight) / items.size();
		if (itemWidth > 50) {
			itemWidth = 40;
			spacing = 2;
		}
		
		float barWidth = itemWidth - spacing;

		for (int i=0; i<items.size(); i++) {
			float l = i * itemWidth + dataMarginLeft;
			// Bars grow up from rect.height(). With a height of 300, max is 270, and a value of
			// 0.5 tops out at 300 - 135 = 165.
			canvas.drawRect(l, rect.height() - (float)(items.get(i) * max), l + barWidth, rect.height(), barPaint);
		}
		
	}
    
    public int dpToPx(float dp)
    {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5 px.
        int px = (int)(dp * displayMetrics.density + 0.5f);
        return px;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	Rect rect = new Rect();
    	getLocalVisibleRect(rect);
    	
    	Rect pure = new Rect();
    	pure.set(rect.left, rect.top, rect.right, (int)(rect.top + rect.height() * 0.9));
    	
    	int yLabelsWidth = 0;
    	// Y labels come first because their width sets where the grid, bars and X labels start.
    	if (showAxisY) yLabelsWidth = drawYLabels(canvas, pure, 5, 6);
    	
    	Rect rect2 = new Rect();
    	rect2.set(rect.left + yLabelsWidth, rect.top, rect.right, (int)(rect.top + rect.height() * 0.9));
    	
    	Rect bottomRect = new Rect();
    	bottomRect.set(rect.left + yLabelsWidth, (int)(rect.top + rect.height() * 0.9), rect.right, rect.bottom);

    	drawGrid(canvas, rect2, 5, 6);
    	drawBars(canvas, rect2);
    	drawXLabels(canvas, bottomRect);
	}
    
    public void setAxisYDrawable(boolean state) {
    	// No redraw is requested; the change shows at the next draw.
    	showAxisY = state;
    }
    
    public void setItems(ArrayList<Float> is) {
    	// Null or empty input is ignored, and the previous items stay.
    	if (is == null) return;
    	if (is.size() <= 0) return;
    	
    	maxValue = Collections.max(is);
    	// A zero maximum keeps the old items, although maxValue has already been set to 0.
    	if (maxValue == 0) return;
    	
    	items.clear();
    	for (int i=0; i<is.size(); i++) {
    		// New values replace earlier ones. For example, 45 with a maximum of 90 is stored as
    		// 0.5.
    		float f = is.get(i) / maxValue;
    		items.add(f);
    	}
    	invalidate();
    }
    
	public void setSkin(int skn) {
		skin = skn;
		// Whatever the skin number, bars and text get the same fixed colours.
		barPaint.setColor(Color.argb(100, 0, 0, 255));
		
		textColor = defaultColor;
		textColor = Color.WHITE;
		textPaint.setColor(textColor);
	}

}
