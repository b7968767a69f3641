/*
 * Draws a half-circle effort gauge whose needle angle, from 0 to 180 degrees, stands for a
 * percentage, and lets the user drag the needle unless the gauge is read-only. Each onDraw reads
 * the view size, rebuilds the tinted dial bitmaps and the title, gauge and info bands, rebuilds
 * the sweep gradient only after a size change, and paints everything into an off-screen buffer
 * that is copied to the screen. The angle field is the shared state: setters and onTouch write it
 * and invalidate, and drawContent clamps it and turns it into a zone label.
 */
package com.ps.autocoach;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.text.NumberFormat;

 public class EffortIndicator extends View implements android.view.View.OnTouchListener	 {
	
	static final String TAG = EffortIndicator.class.getSimpleName();
	static int defaultColor = Color.WHITE;

    /**
     * Rounds dp times screen density to the nearest pixel by adding 0.5 before truncating; 2.5 dp
     * at density 1.5 gives 3.75 + 0.5 = 4.25, so 4 px.
     */
    static public int dpToPx(Context context, float dp) {
        	float scale = context.getResources().getDisplayMetrics().density;
        	int pixels = (int)(dp*scale + 0.5f);
        	return pixels;
    	}

	
	/**
	 * Needle position in degrees: 0 is the left end of the dial, 90 straight up, 180 the right
	 * end; a percentage p maps to 180 * p / 100.
	 */
	float angle = 45.0f;
	float minAngle = 0.0f;
	float maxAngle = 180.0f;
	boolean readOnly = false;
	
	Paint dashPaint = null;
	Paint faintPaint = null;
	Paint textPaint = null;
	Paint textShadowPaint = null;
	Paint fillPaint = null;
	Paint gradientPaint = null;
	Paint strokePaint = null;
	Paint bitmapPaint = null;

	
	
	private SweepGradient gradient;
	int mode = 0;
	int lastColor = -1;
	int lastSkin = -1;
	Rect tempRect = new Rect();
	int width = 100;
	int height = 100;
	Bitmap buffer = null;
	Canvas bufferCanvas = null;
	Bitmap baseBitmap = null;
	Bitmap gradientBitmap = null;
	Bitmap handleBitmap = null;
	
	private RectF gaugeRect = new RectF();
	private RectF titleRect = new RectF();
	private RectF infoRect = new RectF();
	int highlightColor = Color.argb(150, 0, 0, 255);  
	NumberFormat numberFormat = NumberFormat.getInstance();
	float scale = 1.0f;
	
    private int titleTextSize = 20; 
    private int infoTextSize = 15;
	Context context;

	/**
	 * Size the current sweep gradient was built for; starting at 0 makes the first draw with a
	 * real size build it.
	 */
	private int lastWidth = 0;
	private int lastHeight = 0;
	
	public  EffortIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		numberFormat.setMaximumFractionDigits(1);
		
		
		if (dashPaint == null) {
			initPaints(this.context);
		}
		
		setSkin(0);
		
		this.setOnTouchListener(this);
	}

	
	private void initPaints(Context context) {
				
		dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dashPaint.setColor(defaultColor);
		dashPaint.setPathEffect(new DashPathEffect( new float[]{1,1}, 2));

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(Color.argb(100, 255, 255, 255));
		
		faintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		faintPaint.setColor(Color.argb(50, 255, 255, 255));
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		textPaint.setTextSize(dpToPx(context, titleTextSize));
		textPaint.setColor(Color.argb(255, 255, 255, 255));
		// A black shadow half a unit above, paired with the white shadow below from
		// textShadowPaint, gives each label a dark upper edge and a light lower edge.
		textPaint.setShadowLayer(0.5f, 0,  -0.5f, Color.BLACK);
	
		textShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		textShadowPaint.setTextSize(dpToPx(context, titleTextSize));
		textShadowPaint.setColor(Color.argb(0, 255, 255, 255));
		textShadowPaint.setShadowLayer(0.5f,  0, 0.5f, Color.WHITE);
		
		gradientPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(Color.argb(100, 255, 255, 255));
	
		bitmapPaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

		
	}
	
	
	private void drawGauge(Canvas canvas, RectF rect, float angle) {

		/*
		 * Draw the whole area
		 */
		canvas.drawRect(rect, fillPaint);
		
		canvas.drawRect(titleRect, faintPaint);
		canvas.drawRect(infoRect, faintPaint);
		
		Paint shadowPaint = new Paint(Paint.DITHER_FLAG);
		shadowPaint.setColor(Color.argb(100,0,0,0));
		
		float width = rect.width();
		float height = rect.height();
		
		float clientTop = titleRect.bottom;
		float clientHeight = height;
		
		RectF clientRect = new RectF(0, titleRect.bottom, rect.width(), infoRect.top);

		RectF backRect;
		
		// backRect is the 2:1 box holding the half dial. With width 400 and height 150, 400 >=
		// 300, so the box runs from 50 to 350 and is 150 tall; with width 200, it spans the full
		// width, is 100 tall and starts 50 below clientTop.
		if (width >= clientHeight * 2.0f) {
			float left = (width - (clientHeight * 2.0f)) / 2.0f;
			float top = clientTop;
			float right = left + (clientHeight * 2.0f);
			float bottom = clientTop + clientHeight;
			backRect = new RectF(left, top, right, bottom);
		}
		else {
			float top = clientTop + (clientHeight*2.0f-width) / 2.0f;
			float left = 0;
			float right = width;
			float bottom = top + (width/2.0f);
			backRect = new RectF(left, top, right, bottom);
		}
		canvas.drawBitmap(gradientBitmap, null, backRect, bitmapPaint);
		
		float dx = 0.025000006f * backRect.width();
		
        // Inset by 2.5% of the box width and extended down by a full box height, so the ellipse is
        // centred on backRect's bottom edge and its upper half fills the dial.
        RectF rimRect = new RectF(backRect.left + dx, backRect.top + dx, backRect.right - dx, backRect.bottom  + backRect.height() - dx);
        
        // Ratio by which the base artwork is stretched into backRect; the handle is scaled by the
        // same ratio so the two stay in proportion.
        float scaleF = backRect.width() / baseBitmap.getWidth();
        
        Rect dstRect = new Rect(0, 0, (int)(handleBitmap.getWidth() * scaleF), (int)(handleBitmap.getHeight() * scaleF));;
        
        // Filled wedge from 2 degrees past the left end, sweeping clockwise over the top and
        // stopping at the needle angle.
        canvas.drawArc(rimRect,  180.0f+2.0f, angle-2.0f, true, gradientPaint);
        canvas.drawArc(rimRect,  180.0f+2.0f, angle-2.0f, true, strokePaint);

        // Outlines the parts of the dial outside the allowed range: from the left end up to
        // minAngle, and from maxAngle to the right end.
        if (minAngle > 0) {
        	canvas.drawArc(rimRect,  180.0f, minAngle, true, strokePaint);
        }
        if (maxAngle < 180.0f) {
        	canvas.drawArc(rimRect,  180.0f + maxAngle, 180.0f - maxAngle, true, strokePaint);
        }
		
		canvas.translate(backRect.left + (backRect.width()/2.0f), backRect.bottom);
		
		// The handle is drawn along +y, so rotating by angle + 90 points it along the needle:
		// angle 0 gives 90 degrees and points it left, and angle 90 gives 180 degrees and points
		// it up.
		canvas.rotate(180.0f + angle - 90.0f);
		canvas.translate(-dstRect.width() / 2, backRect.height()/5.0f);
		
		canvas.drawBitmap(handleBitmap, null, dstRect, bitmapPaint);
		
		// Resets the transform so the base artwork is drawn unrotated over the whole dial, on top
		// of the wedges and the handle.
		canvas.setMatrix(null);
        
		canvas.drawBitmap(baseBitmap, null, backRect, bitmapPaint);
		
		canvas.setMatrix(null);
		
		if (readOnly) {
			canvas.drawRect(rect, strokePaint);
		}
	}
	
	
	/**
	 * Centres the text in rect and draws it twice, with the shadow paint first; the passed paints
	 * keep the colour and size set here.
	 */
	private void drawText(Canvas canvas, String text, RectF rect, Paint paint, Paint shadowPaint, int color, int textSize, boolean inside) {
		
		paint.setColor(color);
		paint.setTextSize( dpToPx(context, textSize));
		shadowPaint.setTextSize( dpToPx(context, textSize));
		
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		
		float x = rect.left + (rect.width() - (float)bounds.width()) / 2.0f;
		// Places the baseline so the text bounds sit centred vertically: a rect 60 high and text
		// 20 high put the baseline 20 above rect.bottom.
		float y = rect.bottom - (rect.height() - (float)bounds.height()) / 2.0f;	
		
		if (inside) {
			y -= (float)dpToPx(context, 2.5f);
		}
		
		canvas.drawText(text, x, y, shadowPaint);
		canvas.drawText(text, x, y, paint);
	}
	
	/**
	 * Replaces the off-screen buffer with one of the current view size, recycling the old one
	 * first, then repaints it; Bitmap.createBitmap rejects zero sizes.
	 */
	private void updateBitmap() {
		
		bufferCanvas = null;		
		
		if (buffer != null) {
			buffer.recycle();
		}
		
		buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(buffer);
		
		drawContent();
	}
	
	private void updateRects() {
		Rect rect = new Rect();
		rect.set(0, 0, width, height);
		
		// The title takes the top 15% of the height, the gauge the next 75% and the info band the
		// rest; for a height of 200 that gives 0 to 30, 30 to 180 and 180 to 200.
		titleRect.set(rect.left, rect.top, rect.right, (float)rect.top + (float)rect.height() * 0.15f);
		gaugeRect.set(rect.left,  titleRect.bottom, rect.right, titleRect.bottom + ((float)rect.top + (float)rect.height()*0.75f));
		infoRect.set(rect.left, gaugeRect.bottom, rect.right, rect.bottom);
	}
	
	/**
	 * Returns early when both dimensions equal those from the last build.
	 */
	private void updateGradient() {
		
		if (width == lastWidth && height == lastHeight) {
			return;
		}
		
		lastWidth = width;
		lastHeight = height;
		
		Resources rs = context.getResources();
		 // Centred on the dial pivot at the gauge's horizontal middle and bottom edge. Positions
		 // 0.5 to 1.0 cover 180 to 360 degrees, the upper half running clockwise, so s_5 sits at
		 // the left end and s_0 at the right.
		 gradient = new SweepGradient((gaugeRect.right - gaugeRect.left) / 2.0f, gaugeRect.bottom, new int[] {
			 rs.getColor(R.color.s_5), 
			 rs.getColor(R.color.s_4),
			 rs.getColor(R.color.s_3),
			 rs.getColor(R.color.s_2),
			 rs.getColor(R.color.s_1),
			 rs.getColor(R.color.s_0),
	                         }, new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f });
		
		gradientPaint.setShader(gradient);
	}
	
	private void updateBitmaps() {
		baseBitmap = createBackgroundBitmap();
		gradientBitmap = createGradientBitmap();
		handleBitmap = createHandleBitmap();
	
	}
	
	private Bitmap createGradientBitmap() {
		
		ThemeColors themeColors = ThemeColors.getInstance(context);
		
		Bitmap gradientsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_gradient_1);
		
		Bitmap targetBitmap = Bitmap.createBitmap(gradientsBitmap.getWidth(), gradientsBitmap.getHeight(), gradientsBitmap.getConfig());
		Canvas targetCanvas = new Canvas(targetBitmap);

		Paint localPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		localPaint.setAlpha(themeColors.getLowAlpha());
		
		targetCanvas.drawBitmap(gradientsBitmap, new Matrix(), localPaint);
		
		return targetBitmap;
	}
	
	private Bitmap createHandleBitmap() {
		ThemeColors themeColors = ThemeColors.getInstance(context);
		Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_handle_background);
		Bitmap knobBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_handle_base);
		
		Bitmap targetBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
		Canvas targetCanvas = new Canvas(targetBitmap);
		Paint localPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// SRC_IN keeps each layer's shape and alpha but replaces its colour: the handle background
		// takes the highlight colour, and the knob drawn over it takes the disabled colour.
		localPaint.setColorFilter(new PorterDuffColorFilter(themeColors.getHighlightColor(), Mode.SRC_IN));
		targetCanvas.drawBitmap(baseBitmap, new Matrix(), localPaint);
		localPaint.setColorFilter(new PorterDuffColorFilter(themeColors.getDisabledColor(), Mode.SRC_IN));
		targetCanvas.drawBitmap(knobBitmap, new Matrix(), localPaint);
		return targetBitmap;	
	}
	
	private Bitmap createBackgroundBitmap() {
		
		ThemeColors themeColors = ThemeColors.getInstance(context);
		
		Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_background);
		Bitmap scaleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_shape);
		Bitmap gradientsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_gradients);
		
		Bitmap targetBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
		Canvas targetCanvas = new Canvas(targetBitmap);
		Paint localPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		localPaint.setColorFilter(new PorterDuffColorFilter(themeColors.getHighlightColor(), Mode.SRC_IN));
		// This filter replaces the highlight filter set just above, so the scale shape is drawn in
		// the disabled colour.
		localPaint.setColorFilter(new PorterDuffColorFilter(themeColors.getDisabledColor(), Mode.SRC_IN));
		Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		maskPaint.setAlpha(themeColors.getMediumAlpha());
		targetCanvas.drawBitmap(scaleBitmap, new Matrix(), localPaint);
		targetCanvas.drawBitmap(gradientsBitmap, new Matrix(), maskPaint);
		
		return targetBitmap;
	}
	

	
	protected void drawContent() {
		
		// Draws with a copy clamped to the allowed range and leaves the stored angle unchanged.
		float a = angle;
		
		if (a > maxAngle) {
			a = maxAngle;
		}
		if (a < minAngle) {
			a = minAngle;
		}
				
		drawGauge(bufferCanvas, gaugeRect, a);
		
		// Truncated percentage of the clamped angle: 45 degrees gives 25, and 100 degrees gives
		// 55.
		int ratio = (int)((a/180.0f) * 100.0f);
		
		
		
        HeartRateZones.Zone level = HeartRateZones.Zone.fromValue(ratio);
        
		String levelText;
		
		switch (level) {
		case rest:
			levelText = context.getString(R.string.week_rest);
			break;
		case maintaining:
			levelText = context.getString(R.string.week_maintaining);
			break;
		case improving:
			levelText = context.getString(R.string.week_improving);
			break;
		case hard:
			levelText = context.getString(R.string.week_hard);
			break;
		default:
			levelText = context.getString(R.string.week_overreaching);
			break;
		}
		
	    drawText(bufferCanvas, context.getString(R.string.generate_workout_info), titleRect, textPaint, textShadowPaint, Color.YELLOW, titleTextSize, true); 
	    drawText(bufferCanvas, levelText, infoRect, textPaint, textShadowPaint, Color.WHITE, infoTextSize, true);
	}
	
	
	/**
	 * Needs a prior draw, since buffer and the bitmaps are created only in onDraw; the next draw
	 * creates them again.
	 */
	public	void release() {
		bufferCanvas = null;
		buffer.recycle();
		baseBitmap.recycle();
		handleBitmap.recycle();
	}
	
	public	Bitmap getBitmap() {
		return buffer;
	}
	
	/**
	 * Clamps to the range 0 to 100 and converts to degrees, so 75 gives 135. The minimum and
	 * maximum are applied only when drawing, not to the stored angle.
	 */
	public void setValuePercentage(float value) {
		
		if (value > 100.0f) {
			value = 100.0f;
		}
		if (value < 0.0f) {
			value = 0.0f;
		}
		angle = (180.0f * value) / 100.0f;
		
		invalidate();
	}
	
	public float getValuePercentage() {
		return angle / 180.0f * 100.0f;
	}
	
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		invalidate();
	}
	
	public void setMaximumPercentage(float percentage) {
		if (percentage > 100.0f)  {
			percentage = 100.0f;
		}
		if (percentage < 0.0f) {
			percentage = 0.0f;
		}
		// 60 percent gives 108 degrees; a needle past the new limit is pulled back to it.
		maxAngle = 180.0f * percentage / 100.0f;
		if (angle > maxAngle) {
			angle = maxAngle;
		}
		invalidate();
	}
	
	public void setMinimumPercentage(float percentage) {
		if (percentage > 100.0f) {
			percentage = 100.0f;
		}
		if (percentage < 0.0f) {
			percentage = 0.0f;
		}
		minAngle = 180.0f * percentage / 100.0f;
		if (angle < minAngle) {
			angle = minAngle;
		}
		invalidate();
	}
	
	
	public void setSkin(int index) {
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		width = getWidth();
		height = getHeight();
		
		// Order matters: drawContent needs the bitmaps and bands to exist, and updateRects must
		// run before updateGradient, which centres the gradient on gaugeRect.
		updateBitmaps();
		updateRects();
		updateGradient();

		updateBitmap();

		
		canvas.drawBitmap(buffer, 0, 0, null);
		
		super.onDraw(canvas);
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
    	   float x = event.getX();
    	   float y = event.getY();
    	   
    	   Log.i(TAG, "OnTouch: "  + x + " ,  " + y);
    	   
    	   // Only presses and drags inside the gauge band are handled; returning false passes
    	   // every other touch on.
    	   if ((action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) || gaugeRect.contains((int)x, (int)y) == false) {
    		   return false;
    	   }
    	   
    	   // Angle of the touch point around the bottom centre of the gauge, in degrees
    	   float ellipseCenterX = gaugeRect.centerX();
    	   float ellipseCenterY = (float)gaugeRect.bottom;
    	   float dx = x -  ellipseCenterX;
    	   float dy = y -  ellipseCenterY;
    	   float rr = (float)Math.sqrt((dx * dx) + (dy * dy));
    	   // acos of the horizontal share of the distance gives 0 degrees to the right of the
    	   // pivot and 180 to the left; a touch straight above the pivot gives 90, which is 50
    	   // percent.
    	   float cosa = dx / rr;
    	   float a = (float)(Math.acos(cosa) * (180.0 / Math.PI));
    	   
    	   if (readOnly == false) {
    		   // Mirrors the angle so a touch on the left sets a low value; the result stays
    		   // within 0 to 180 but is not held to the minimum or maximum.
    		   angle = 180.0f - a;
    		   invalidate();
    	   }
    	   
    	   return true;
	}

}
