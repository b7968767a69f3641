/*
 * A CardView row that paints state overlays in onDraw, in this order. It adds a yellow tint when
 * selected. When indicated, it adds a white wash and a 10 px border, inset 10 px, in the theme's
 * indicated text colour. When done, a dark wash dims whatever came before. The setters only store
 * flags, so changes show at the next draw.
 */
package com.ps.autocoach;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class TwoBackgroundRow extends CardView {

	private boolean selected = false;
	private boolean done = false;
	private boolean indicated = false;
	private Context context;
	
	public TwoBackgroundRow(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	@Override
	public boolean isSelected() {
		return selected;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Uses the context given to setContext, not the one given to the constructor.
		ThemeColors themeColors = ThemeColors.getInstance(context);
		
		if (selected) canvas.drawColor(Color.argb(100, 255, 255, 0));
		
		if (indicated) {
			canvas.drawColor(Color.argb(50, 255, 255, 255));
			Rect r = new Rect(10, 10, canvas.getWidth() - 10, canvas.getHeight() - 10);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(10f);
			p.setColor(themeColors.getTextColorIndicated());
			canvas.drawRect(r, p);
		}
		
		if (done) canvas.drawColor(Color.argb(50, 0, 0, 0));
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public void setDone(boolean done) {
		this.done = done;
	}
	
	public void setIndicated(boolean indicated) {
		this.indicated = indicated;
	}

	public void setSelection(boolean selected) {
		this.selected = selected;
	}
	
}
