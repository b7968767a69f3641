/*
 * A button drawn on a Canvas from a normal and a pressed bitmap, centred on the canvas origin,
 * with optional text drawn over it. setBitmaps must come before draw, since draw sizes and paints
 * from those bitmaps. draw also maps its bounds through the canvas matrix, and onTouch tests
 * touches against that result. ACTION_DOWN inside the area presses the button. Any other action
 * releases it and notifies Observable observers, but only if it was pressed.
 */
package com.ps.autocoach;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.util.Observable;

public class TouchImageButton extends Observable {
	/**
	 * Each button's own, set by its constructor. When true, text is drawn at twice textSize, and
	 * fitTextToWidth starts from there.
	 */
	public boolean doubleTextSize = true;
	
	private Bitmap normalBitmap=null;
	protected Bitmap pressedBitmap=null;
	private Rect   textBounds=null;
	String text="";
	boolean showText = false;
	int bitmapWidth=0, bitmapHeight=0;
	private boolean ready = false;
	/**
	 * Size in scaled units, turned into pixels by toPixels.
	 */
	private float textSize = 15;
	Context context = null;
	private String secondaryText = "";
	
	/**
	 * bounds starts as the bitmap rectangle around the origin, then is mapped to the canvas
	 * matrix's coordinates. touchBounds is set with px, py, w and h as left, top, right and
	 * bottom.
	 */
	protected RectF bounds, touchBounds;
	
	ButtonState state=ButtonState.normal;
	
	Vibrator vibrator;
	Paint textPaint, shadowPaint;
	
	enum ButtonState {
		normal,
		pressed
	}	
	
	TouchImageButton(Context ctx, String text, Vibrator vibrator, boolean big) {
		this.vibrator = vibrator;
		this.text = text;
		context = ctx;
		doubleTextSize = big;
		bounds = new RectF();
		touchBounds = new RectF();
		textPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		
		ThemeColors colors = ThemeColors.getInstance(context);
		textPaint.setColor(colors.getButtonColor());
		textPaint.setShadowLayer(0.5f, 0, -0.5f, Color.BLACK);
		// The initial paint size ignores doubleTextSize; doubling applies only through setTextSize
		// and fitTextToWidth.
		textPaint.setTextSize(toPixels(textSize));
		
		shadowPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		// This paint is fully transparent, so only its white shadow shows, half a pixel below the
		// text, under textPaint's black shadow above it.
		shadowPaint.setColor(Color.argb(0, 255, 255, 255));
		shadowPaint.setTextSize(toPixels(textSize));
		shadowPaint.setShadowLayer(0.5f, 0, 0.5f, Color.WHITE);
		
		textBounds = new Rect();
		textPaint.getTextBounds(this.text, 0, this.text.length(), textBounds);
	}
	
	// Shrinks the text size until the secondary text fits into 80% of the given width.
	private void fitTextToWidth(int width) {
		int maxWidth  = (int)(width*0.8f);
		
		textPaint.setTextSize( toPixels(textSize * (doubleTextSize ? 2 : 1)));
		shadowPaint.setTextSize(toPixels(textSize * (doubleTextSize ? 2 : 1)));
		
		// The size drops one pixel per pass and stops at 2 px. After this, textBounds holds the
		// secondary text's bounds, which draw then uses to centre the primary text.
		do {
			textPaint.getTextBounds(secondaryText, 0, secondaryText.length(), textBounds);
			if(textBounds.width() > maxWidth) {
				if(textPaint.getTextSize() > 2)
					 textPaint.setTextSize(textPaint.getTextSize() - 1);
				else break;
			} else
			break;
		} while (textBounds.width() > maxWidth);	
		
		shadowPaint.setTextSize(textPaint.getTextSize());
	}
	
	public int getBitmapWidth() {
		return bitmapWidth;
	}
	
	public void setTextSize(float textSize) {
		this.textSize = textSize;
		if(textPaint!=null) {
			textPaint.setTextSize(toPixels(this.textSize * (doubleTextSize ? 2 : 1)));
			// Remeasures the primary text so draw centres it at the new size.
			if(textBounds!=null)
			textPaint.getTextBounds(this.text, 0, this.text.length(), textBounds);
		}
		
		if(shadowPaint!=null) {
			shadowPaint.setTextSize(toPixels(this.textSize * (doubleTextSize ? 2 : 1)));
		}
	}
	
	public void setBitmaps(Bitmap normal, Bitmap pressed) {
		normalBitmap = normal;
		pressedBitmap = pressed;
		// The size comes from the normal bitmap only; the pressed bitmap is stretched into the
		// same bounds.
		bitmapWidth = normalBitmap.getWidth();
		bitmapHeight = normalBitmap.getHeight();
	}
	
	public void draw(Canvas canvas, float px, float py, float w, float h, float scale, Paint p) {
		
		// bitmapWidth/2 is integer division before scaling, so a width of 101 at scale 2 spans
		// -100 to 100.
		bounds.left  = -bitmapWidth/2*scale;
		bounds.right =  bitmapWidth/2*scale;
		bounds.top    = -bitmapHeight/2*scale;
		bounds.bottom =  bitmapHeight/2*scale;
		
		
		switch(state) {
		case normal: canvas.drawBitmap(normalBitmap, null, bounds, p); break;
		case pressed: canvas.drawBitmap(pressedBitmap, null, bounds, p); break;
		}	
		
		
		if(showText) {
			if(secondaryText.length()>0)
			fitTextToWidth((int)(bounds.width()));
			// The text is centred horizontally; its baseline sits above the bottom by half the
			// unused height.
			canvas.drawText(text, bounds.left+(bounds.width()-textBounds.width())/2, bounds.bottom-(bounds.height()-textBounds.height())/2, shadowPaint);
			canvas.drawText(text, bounds.left+(bounds.width()-textBounds.width())/2, bounds.bottom-(bounds.height()-textBounds.height())/2, textPaint);
		}
		
		// This is done after drawing, so bounds is in local coordinates while painting and mapped
		// coordinates afterwards.
		canvas.getMatrix().mapRect(bounds);
		touchBounds.set(px,py,w,h);
	}
	
	public void setState(ButtonState state) {
		this.state=state;
	}

	public void setText(String text, String sectext) {
		this.text = text;
		secondaryText = sectext; 
		textPaint.getTextBounds(sectext, 0, sectext.length(), textBounds);
	}
	
	public void setShowText(boolean showText) {
		this.showText = showText;
	}
	
	public boolean onTouch(MotionEvent evt, boolean vibra, boolean useTouchBounds) {
		// Only ACTION_DOWN goes on to the hit test. Move, up or cancel releases a pressed button
		// and returns false.
		switch(evt.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: break;
		default:
			if(state!=ButtonState.normal) {
				state = ButtonState.normal;
				setChanged();
				notifyObservers();
			}
			return false;
		}
		
		// The touch coordinates are truncated to int before the containment test.
		if(!useTouchBounds) {
			if(!bounds.contains((int)evt.getX(),(int)evt.getY()))
				return false;
		} else {
			if(!touchBounds.contains((int)evt.getX(),(int)evt.getY()))
				return false;
		}
		
		// Pressing changes state without notifying observers; only the release notifies.
		state=ButtonState.pressed;
		if(vibra)
			vibrator.vibrate(50);
		return true;
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}
	
	public int toPixels(float value) {
	   // Scaled units to pixels, rounded. For example, 15 at scaledDensity 2.0 gives 30.5, which
	   // becomes 30.
	   return (int) (value * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
