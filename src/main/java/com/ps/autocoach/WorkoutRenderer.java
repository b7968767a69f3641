/*
 * Draws the workout screen onto a Canvas and turns touches on its image buttons into listener
 * callbacks. The screen has a gradient header bar and a lower bar with status text and per-set rep
 * labels, and below them a ring scaled from a background bitmap, with arcs for progress and
 * buttons around its centre. setSize sets text sizes, measures text, lays out the rectangles and
 * then derives the ring size and shaders, so it must run before the draw methods give a sensible
 * layout. Each draw method first calls drawStatusBar, whose return value is the y where the ring
 * area starts. setPlan and setBitmaps must be called before measuring or drawing, because those
 * paths dereference the plan and the static bitmaps.
 */
package com.ps.autocoach;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Observers are notified when control or shop visibility changes and when onTouch handles a touch;
 * addObserver also registers each observer with every button.
 */
public class WorkoutRenderer extends Observable
		implements View.OnTouchListener {

	/**
	 * These padding values are static, so all instances share them, and each constructor call
	 * overwrites them with pixel values computed from dp.
	 */
	static  int verticalPadding = 10;
	static int horizontalPadding = 20;

	static  int lapGap = 10;
	/**
	 * Static, so every instance draws the same bitmaps; they stay null until setBitmaps, and the
	 * draw methods read their sizes.
	 */
	private static Bitmap backgroundBitmap;
	private static Bitmap handBitmap;

	Context context;

    Workout plan;
    static TimeFormatter timeFormatter = new TimeFormatter();


    /**
     * Public and static; the constructor assigns it and passes it to every button it builds, and
     * when true it switches the paddings and lap gap to the larger dp values.
     */
    public static boolean largeScreen = true;
    WorkoutListener listener;
    WorkoutSurface surface;

    private Paint lapPaint;
    private Paint ghostPaint;
    private Paint upperPaint;
	private Paint lowerPaint;
	private Paint borderPaint;
	private Paint outlinePaint;
    Paint labelPaint;
    Paint timePaint;
    Paint warningPaint;
    Paint glowPaint;

    /**
     * These are placeholder dimensions until setSize supplies the real view size; the ring fields
     * below are all recomputed there.
     */
    private int width = 200;
	private int height = 200;
    private int ringSize = width;
    private float ringSpacing = width;


    private float ringInnerSize = width;
    private float ringRadius = width / 2;
    private float sweepCenterX = width/2, sweepCenterY = width/2;

	private Paint bitmapPaint = null;
	private Paint progressPaint = null;
	private Paint sweepPaint = null;
	private Paint restArcPaint = null;
	private Paint backgroundArcPaint = null;
	private Paint accentArcPaint = null;
    private Paint lapTextPaint = null;
	private Vibrator vibrator;
    private BitmapStateButton startButton;
	private TouchImageButton rightButton;
    private TouchImageButton leftButton;
    private TouchImageButton stopButton;
    private TouchImageButton editButton;
    private TouchImageButton timerButton;
    private TouchImageButton newPlanButton;
    private TouchImageButton shopButton;
    /**
     * These rectangles are filled in place by measureText, layoutRects and getTextBounds;
     * textBounds is a scratch rectangle that several draw methods overwrite in turn.
     */
    Rect topRect = new Rect();
    Rect lapRowRect = new Rect();
    Rect timeBounds = new Rect();
    Rect breakRect = new Rect();
    Rect  statusRect = new Rect();
    Rect timeDigitsRect = new Rect();
    Rect lapTimeRect = new Rect();
    Rect totalTimeRect = new Rect();
    Rect headerRect = new Rect();
    Rect centerRect = new Rect();
    Rect bottomRect = new Rect();
    Rect auxRect = new Rect();
    Rect restRect = new Rect();
    Rect restLabelRect = new Rect();

    Rect lapLabelBounds = new Rect();

    Rect ringRect = new Rect();
	Rect innerRingRect = new Rect();
	Rect textBounds = new Rect();

    /**
     * Given in dp and converted with toPixels wherever it is used.
     */
    int strokeWidthDp = 4;
	/**
	 * Selects which buttons onTouch consults.
	 */
	CoachTimer.TimerMode mode = CoachTimer.TimerMode.workout;
	boolean controlsVisible = true;
	boolean shopVisible = false;
	/**
	 * Holds the last elapsed time passed to drawTimedRing.
	 */
	long  elapsedMillis = 0;
	Shader sweepShader = null;

	/**
	 * toPixels rounds dp times scaledDensity, so at a density of 2.0 the default vertical padding
	 * of 9dp becomes 18px and the larger 15dp becomes 30px.
	 */
	WorkoutRenderer(Context context, WorkoutListener listener,
					WorkoutSurface surface) {
		this.context = context;
		this.listener = listener;
		this.surface = surface;
		verticalPadding = toPixels(9);
		horizontalPadding = toPixels(20);
		lapGap = toPixels(10);
		largeScreen = ActivityAutocoachMain.isLiteBuild(this.context);
		if (largeScreen) {
			verticalPadding = toPixels(15);
			horizontalPadding = toPixels(30);
			lapGap = toPixels(15);
		}
		vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
		startButton = new BitmapStateButton(this.context,
                                                "Start",
                                                vibrator, largeScreen);
		timerButton = new TouchImageButton(this.context,
				"00:00:00",
				vibrator, largeScreen);

        newPlanButton = new TouchImageButton(this.context,
                "New plan",
                vibrator, largeScreen);

		rightButton = new TouchImageButton(this.context,
                                           "Right",
                                           vibrator, largeScreen);
		leftButton = new TouchImageButton(this.context,
                                          "Left",
                                          vibrator, largeScreen);
        shopButton = new TouchImageButton(this.context,
                "Shop",
                vibrator, largeScreen);
		stopButton = new TouchImageButton(this.context,
                                          "Stop",
                                          vibrator, largeScreen);
		editButton = new TouchImageButton(this.context,
                                          "Edit",
                                          vibrator, largeScreen);
		editButton.setShowText(true);
		timerButton.setShowText(true);
		timerButton.setTextSize(40.0f);

        // Paints are created here, but their text sizes are only set later by updateTextSizes and
        // fitLapText.
        initPaints();
	}

    /**
     * Positions the shop button on a diagonal from the ring centre. rotate(-45) turns the x axis
     * towards the upper right on screen, the translate moves along that axis, and rotate(45)
     * restores the axis direction so the button itself draws upright.
     */
    private void drawShopButton(Canvas canvas, float centerX, float centerY, float scale) {
        if (!shopVisible)
            return;

        canvas.setMatrix(null);
        canvas.translate(centerX,centerY);
        canvas.rotate(-45);

        float tightWidth = (float) Math.sqrt(
                shopButton.getBitmapWidth()*shopButton.getBitmapWidth() +
                        shopButton.getBitmapHeight()*shopButton.getBitmapHeight()
        );
        float sceneWidth = (float) Math.sqrt(
                backgroundBitmap.getWidth()*backgroundBitmap.getWidth() +
                    backgroundBitmap.getHeight()*backgroundBitmap.getHeight()
        );
        // Halfway between half the background width and half its diagonal; for a 400x400 bitmap,
        // half the diagonal is about 282.8, so the offset is 200 + 82.8/2, about 241.4, before
        // scaling.
        float diagonalOffset = backgroundBitmap.getWidth()/2 + ((sceneWidth/2.0f - backgroundBitmap.getWidth()/2)/2.0f);
        canvas.translate((diagonalOffset ) * scale, 0);

        canvas.rotate(45);
        shopButton.draw(canvas, 0, centerY,  0, centerY, scale, bitmapPaint);
    }

// draw the lap labels
   private void drawLapLabels(Canvas canvas, Rect r) {
        int xpos = (int) r.left;

       // The baseline sits one padding above the lower bar's bottom, so the labels are drawn
       // inside the lower bar rather than the header.
       int y = breakRect.bottom - verticalPadding;
       float xgap = lapGap;

       // fitLapText resizes the three lap paints and recentres lapRowRect horizontally, so it must
       // run before lapRowRect.left is read.
       fitLapText();
	   	   xpos = lapRowRect.left;

       for (int i = 0; i < plan.getSetCount(); i++) {
		String s = "" + plan.getSet(i).reps;
		// The current set is drawn with the transparent ghost paint, which shows only its white
		// shadow, under the larger lap paint. During rest it is dimmed the same way as completed
		// sets.
		if (i == plan.getPosition()) {
			if (surface.getState() != WorkoutSurface.WorkoutState.rest) {
				canvas.drawText(s, xpos, y, ghostPaint);
				canvas.drawText(s, xpos, y, lapPaint);

			} else {
				lapTextPaint.setColor(Color.argb(100, 255, 255, 255));
				lapTextPaint.setShadowLayer(0.0f, 0.0f, -0.5f, 0xffffffff);

				canvas.drawText(s, xpos, y,
						lapTextPaint);

			}
		} else if (i > plan.getPosition()) {
            lapTextPaint.setColor(0xffffffff);
            lapTextPaint.setShadowLayer(0.5f, 0.0f, -0.5f, 0xff000000);
            canvas.drawText(s, xpos, y, lapTextPaint);

		} else {
			lapTextPaint.setColor(Color.argb(100, 255, 255, 255));
            lapTextPaint.setShadowLayer(0.0f, 0.0f, -0.5f, 0xffffffff);
			canvas.drawText(s, xpos, y, lapTextPaint);

		}
        // The advance always uses lapTextPaint bounds, even for the current label drawn with the
        // larger paint, which matches the widths fitLapText summed when centring the row.
        lapTextPaint.getTextBounds(s, 0, s.length(), textBounds);
        xpos += textBounds.right + xgap;
    }
    }

	/**
	 * Fills both bars with their gradient paints. The lower bar shows break info, generator info
	 * or the lap labels, and the header shows a message chosen by the surface state. Returns one
	 * pixel below the lower bar, where the ring area begins.
	 */
	private int drawStatusBar(Canvas canvas) {
		canvas.drawRect(headerRect, upperPaint);
		canvas.drawRect(bottomRect, lowerPaint);

		if (surface.getState() == WorkoutSurface.WorkoutState.breakday) {
			drawBreakInfo(canvas, breakRect);

		} else if (surface.getState() == WorkoutSurface.WorkoutState.waitingForCoach) {
			drawGeneratorInfo(canvas, breakRect);

		}
		else
			drawLapLabels(canvas, lapRowRect);

        String s;

        Rect r = statusRect;
        int offset;

        switch (surface.getState()) {
            case ready:
                switch (plan.getType()) {
                    case test:
                        s =  context.getString(R.string.start_test);
                        break;
                    default:
                        s = context.getString(R.string.start_workout);
                        break;

                }
                // Centres the text in statusRect; a 600px wide rect and a 200px wide text give an
                // offset of 200.
                warningPaint.getTextBounds(s, 0, s.length(), textBounds);
                offset = (r.width() - textBounds.width()) / 2;
                warningPaint.setColor(0xffffffff);
                // glowPaint has a fully transparent colour, so only its white shadow shows;
                // drawing it first puts that halo under the text drawn next with warningPaint.
                canvas.drawText(s,r.left + offset, r.bottom - verticalPadding,
                        glowPaint);
                canvas.drawText(s, r.left + offset, r.bottom - verticalPadding,
                        warningPaint);

                    break;
            case finished:
                warningPaint.setColor(0xffffffff);
                    s = context.getString(R.string.workout_finished);
                warningPaint.getTextBounds(s, 0, s.length(), textBounds);
                offset = (r.width() - textBounds.width()) / 2;
                canvas.drawText(s,r.left + offset, r.bottom - verticalPadding,
                        glowPaint);
                canvas.drawText(s, r.left + offset, r.bottom - verticalPadding,
                        warningPaint);

                break;
            case rest:
                // breaks is multiplied by 1000, so it is taken as seconds. A 90 second break is
                // 90000 ms, and with 30500 ms elapsed the countdown shows the formatted 59500 ms.
                long d = plan.getCurrentSet().breaks * 1000;
                s = timeFormatter.formatHmsHundredths(d - surface.getElapsed());
                canvas.drawText(context.getString(R.string.rest ),
                        restLabelRect.left + horizontalPadding, r.bottom - verticalPadding,
                            warningPaint);

                warningPaint.setColor(0xffffffff);

                // The countdown is left aligned inside restRect, while the label above uses
                // restLabelRect.
                canvas.drawText(s,restRect.left + horizontalPadding, r.bottom - verticalPadding,
                        glowPaint);
                canvas.drawText(s, restRect.left + horizontalPadding, r.bottom - verticalPadding,
                        warningPaint);

                break;
			case waitingForCoach:
				warningPaint.setColor(Color.argb(255, 255, 255, 0));
				s = context.getString(R.string.generator_info0);
				warningPaint.getTextBounds(s, 0, s.length(), textBounds);
				offset = (r.width() - textBounds.width()) / 2;
				canvas.drawText(s, r.left + offset, r.bottom - verticalPadding,
						glowPaint);
				canvas.drawText(s, r.left + offset, r.bottom - verticalPadding,
						warningPaint);

				break;
            case breakday:
                warningPaint.setColor(Color.argb(255, 255, 255, 0));
                s = context.getString(R.string.break_day);
                warningPaint.getTextBounds(s, 0, s.length(), textBounds);
                offset = (r.width() - textBounds.width()) / 2;
                canvas.drawText(s, r.left + offset, r.bottom - verticalPadding,
                        glowPaint);
                canvas.drawText(s, r.left + offset, r.bottom - verticalPadding,
                        warningPaint);

                break;
            // The test-specific prompt is shown only for a test plan whose position is at its max
            // index; every other case gets the normal prompt.
            case isWaiting:
                if (plan.getType() != Workout.WorkoutType.test
                        || plan.getMaxIndex() != plan.getPosition())
                    s = context.getString(R.string.make_set);
                else
                    s = context.getString(R.string.make_set_test);

                warningPaint.getTextBounds(s, 0, s.length(), textBounds);
                offset = (r.width() - textBounds.width()) / 2;
                warningPaint.setColor(Color.argb(255, 255, 255, 0));
                canvas.drawText(s, r.left + offset, r.bottom - verticalPadding,
                        glowPaint);
                canvas.drawText(s, r.left + offset, r.bottom - verticalPadding,
                        warningPaint);

                break;
            default:

                break;

        }
		// The extra pixel separates the bars from the ring area that the draw methods lay out from
		// this value.
		return bottomRect.bottom + toPixels(1);
	}

	/**
	 * Centres the break text horizontally in r and places its baseline one padding above r's
	 * bottom.
	 */
	private void drawBreakInfo(final Canvas canvas, final Rect r) {
		warningPaint.setColor(0xffffffff);
		String str = context.getString(R.string.break_info);
		warningPaint.getTextBounds(str, 0, str.length(), textBounds);
		final int o = (r.width() - textBounds.width()) / 2;
		canvas.drawText(str,r.left + o,r.bottom - verticalPadding,
				glowPaint);
		canvas.drawText(str, r.left + o, r.bottom - verticalPadding,
				warningPaint);
	}

	/**
	 * Same centring as drawBreakInfo, with the generator text.
	 */
	private void drawGeneratorInfo(final Canvas canvas, final Rect r) {
		warningPaint.setColor(0xffffffff);
		String str = context.getString(R.string.generator_info1);
		warningPaint.getTextBounds(str, 0, str.length(), textBounds);
		final int o = (r.width() - textBounds.width()) / 2;
		canvas.drawText(str,
                r.left + o,
                r.bottom - verticalPadding,
				glowPaint);
		canvas.drawText(str,r.left + o, r.bottom - verticalPadding,
				warningPaint);
	}

	 /**
	  * Starts from the base lap sizes, scaled down linearly below 280px width; a width of 210
	  * gives aspect 0.75, so 25dp becomes 18.75dp. It then shrinks until the centred row fits.
	  */
	 private void fitLapText() {
		 float aspect = 1.0f;
		 if (width < 280) {
			 aspect = 1.0f*(width) / 280;
		 }
            lapTextPaint.setTextSize(toPixels(25*aspect));
		 lapPaint.setTextSize(toPixels(27*aspect));
		 ghostPaint.setTextSize(toPixels(27*aspect));
            float xgap = lapGap;
            // verticalPadding is already in pixels.
            float margin = verticalPadding;
            String s;
            int xpos = 0;
            float textWidth = 0;
            Rect r = new Rect();

		 // shrink the lap labels until the centered row leaves a margin
		 while (true) {
			 textWidth = 0;
			 for (int i = 0; i < plan.getSetCount(); i++) {
                 s = ""+plan.getSet(i).reps;
                 lapTextPaint.getTextBounds(s,0, s.length(), r);
				 textWidth += r.width() + xgap;
			 }
			 textWidth -= xgap;
			 xpos = (int) ((width - textWidth)/2.0f);
			 if (xpos - margin > 0) {
				 break;
			 }
			 // Stops at 1px so the size never reaches zero; the row may still overflow when the
			 // loop ends this way.
			 if (lapTextPaint.getTextSize() - 1 > 0) {
				 lapTextPaint
                         .setTextSize(lapTextPaint.getTextSize() - 1);
				 ghostPaint.setTextSize(
                         lapTextPaint.getTextSize()
                                 + 2 * aspect
                 );
                 lapPaint
                         .setTextSize(lapTextPaint.getTextSize() + 2 * aspect);
			 } else {
				 break;
			 }
            }
            // Only the horizontal extent is replaced; top and bottom keep the values from
            // layoutRects.
            lapRowRect.set(xpos,lapRowRect.top, (int) (xpos + textWidth), lapRowRect.bottom);
    }

	private void initPaints()  {
        ThemeColors themeColors = ThemeColors.getInstance(context);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(0xffffffff);
        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
        labelPaint.setShadowLayer(0.5f, 0.0f, -0.5f, 0xff000000);

        lapTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lapTextPaint.setColor(0xffffffff);
        lapTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
        lapTextPaint.setShadowLayer(0.5f, 0.0f, -0.5f, 0xff000000);

		lapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lapPaint.setShadowLayer(0.2f, 0.0f, -0.5f, 0xff000000);
		lapPaint.setColor(themeColors.getCardBackground());

		// Ghost and glow paints are fully transparent, so they draw only their white shadow layer
		// as a halo under other text.
		ghostPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		ghostPaint.setShadowLayer(0.7f, 0.0f, -0.5f, 0xffffffff);
        ghostPaint.setColor(Color.argb(0, 255, 255, 255));

		lapPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));

		timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setColor(0xffffffff);
		timePaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));

		warningPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        warningPaint.setShadowLayer(0.5f, 0.0f, -0.5f, 0xff000000);
        warningPaint.setColor(Color.argb(255, 255, 255, 0));

        glowPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        glowPaint.setShadowLayer(0.5f, 0.0f, 0.5f, 0xffffffff);
        glowPaint.setColor(Color.argb(0, 255, 255, 255));

		// Bitmap filtering smooths the scaled bitmaps, because every button and background is
		// drawn at the ring's scale factor.
		bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG
                | Paint.DITHER_FLAG);

        progressPaint = new Paint(Paint.DITHER_FLAG |
                                          Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(themeColors.getWorkoutArcColor());

		sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		sweepPaint.setColor(Color.argb(100, 0, 0, 255));

		restArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        restArcPaint.setColor(themeColors.getArcBreakAddColor());
        backgroundArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundArcPaint.setColor(Color.argb(100, 100, 100, 100));
        accentArcPaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
        accentArcPaint.setColor(themeColors.getSmallWorkoutArcColor());

		// Their gradient shaders are attached later in updateShaders, once the bar rectangles are
		// known.
		upperPaint = new Paint(Paint.DITHER_FLAG);
		lowerPaint = new Paint(Paint.DITHER_FLAG);

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(toPixels(strokeWidthDp));
		borderPaint.setColor(Color.argb(255, 200, 200, 200));

		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(2.f);
		outlinePaint.setColor(Color.argb(200, 255, 255, 255));
		outlinePaint.setShadowLayer(2.0f, 0.0f, -1.0f, 0xffffffff);
	}

    /**
     * Uses the same below-280px aspect scaling as fitLapText; measureText depends on these sizes,
     * so setSize calls this first.
     */
    private void updateTextSizes() {
        float aspect = 1.0f;
        if (width < 280) {
            aspect = 1.0f * (width) / 280;
        }
        lapTextPaint.setTextSize(toPixels(25 * aspect));
        labelPaint.setTextSize(toPixels(25 * aspect));

        lapPaint.setTextSize(toPixels(27 * aspect));
        ghostPaint.setTextSize(toPixels(27 * aspect));

        timePaint.setTextSize(toPixels(20 * aspect));
        warningPaint.setTextSize(toPixels(20 * aspect));
        glowPaint.setTextSize(toPixels(20 * aspect));

    }

    /**
     * scaledDensity includes the user's font scale, and adding 0.5 before truncating rounds
     * non-negative values to nearest: 9dp at 2.625 gives 23.625, plus 0.5, so 24px.
     */
    public int toPixels(float dip) {
        float pixelRatio = context.getResources().getDisplayMetrics().scaledDensity;
        return  (int) (dip * pixelRatio + 0.5f);
    }

    /**
     * Re-measures and re-lays out without changing text sizes or the ring; measureText reads the
     * plan's set counts, so this picks up a new set layout.
     */
    public void refresh(){
        measureText();
        layoutRects();
    }


	/**
	 * Order matters: text sizes, then measuring, then rectangles, then the ring, because the ring
	 * space starts at bottomRect.bottom. ringSize is the smaller of the width and the height left
	 * below the bars. For 720x1280 with bars ending at 200, 1080px remain, so ringSize is 720.
	 */
	public void setSize(int w, int h) {
		width = w;
		height = h;

        updateTextSizes();
        measureText();
        layoutRects();
        int yoffset = bottomRect.bottom;
        if (height - yoffset < width)
            ringSize = height - yoffset;
        else
            ringSize = width;

        // The vertical space left beyond the ring, divided by 2.5; 1080 minus 720 gives 144.
        ringSpacing = (height - yoffset - ringSize) / 2.5f;

        ringInnerSize = ringSize * 0.89f;
        ringRadius = (float) ringSize / 2.0f;

        sweepCenterX = width / 2;
        // The yoffset terms cancel, leaving ringRadius minus (ringSize minus ringInnerSize)/2,
        // which is 0.445 times ringSize. That is the centre of the 0.89-sized arc rectangle in the
        // translated frame the draw methods use.
        sweepCenterY = (float) yoffset + ringRadius + ((float) (height - yoffset) - ringSize) / 2.0f
                - yoffset - ((float) (height - yoffset) - ringInnerSize)/2.0f;

        // Must come last, since the shaders use the freshly laid out bars and sweep centre.
        updateShaders();
	}

	/**
	 * Each bar gets a vertical gradient that holds the start colour for the first 95% and blends
	 * to the end colour at the bottom edge. The sweep gradient alternates two indicator colours
	 * every 1/8 turn, so each colour recurs every 90 degrees.
	 */
	void updateShaders() {
        ThemeColors themeColors = ThemeColors.getInstance(context);
        Shader ls = new LinearGradient(headerRect.left, headerRect.top, headerRect.left,headerRect.bottom,
                                            new int[] {themeColors.getDigitalViewStartGradient(),
                                                    themeColors.getDigitalViewStartGradient(), themeColors.getDigitalViewEndGradient()},
                                            new float[] {0, 0.95f, 1}, Shader.TileMode.CLAMP);
        Shader bs = new LinearGradient(bottomRect.left, bottomRect.top, bottomRect.left,bottomRect.bottom,
                                            new int[] {themeColors.getDigitalViewStartGradient(),
                                                    themeColors.getDigitalViewStartGradient(), themeColors.getDigitalViewEndGradient()},
                                            new float[] {0, 0.95f, 1}, Shader.TileMode.CLAMP);

        int color1 = Color.argb(255,150,150,255);
        int color2 = 0xff0000ff;
        if (themeColors != null) {
            color1 = themeColors.getPrimaryIndicatorColor();
            color2 = themeColors.getSecondaryIndicatorColor();
        }

        sweepShader = new SweepGradient(
                sweepCenterX,
                sweepCenterY,
                new int[] {color2,color1,color2,color1,color2,color1,color2,color1,color2},
                new float[] {0,0.125f,0.25f,0.375f,0.5f,0.625f,0.75f,0.875f,1.0f}
                );
        sweepPaint.setShader(sweepShader);

        upperPaint.setShader(ls);
        lowerPaint.setShader(bs);
	}

	/**
	 * Draws the idle ring: the background bitmap, a full grey disc and the new-plan button at the
	 * centre. Each setMatrix(null) resets the canvas so every part is positioned from absolute
	 * coordinates.
	 */
	public void drawWorkout(Canvas canvas) {

        int yoffset = drawStatusBar(canvas);

        // Centres the ring in the space below the bars; height 1280, bars ending at 201 and
        // ringSize 720 give an offset of 179.5.
        float yofs = (float) ((height-yoffset - ringSize)/2.0f);
        float x =  canvas.getWidth()/2;
        float y = (float) (yoffset + ringSize/2.0f)  + yofs;


        canvas.setMatrix(null);
        canvas.translate(0, yofs + yoffset);
        canvas.drawBitmap(
                backgroundBitmap, null, new Rect((canvas.getWidth() - ringSize)/2, 0,
                        (canvas.getWidth() - ringSize)/2 + ringSize, ringSize),
                bitmapPaint
        );

        canvas.setMatrix(null);

        float r_x = ringSize * 0.89f;
        RectF r = new RectF((canvas.getWidth() - r_x)/2.0f, 0, (canvas.getWidth() - r_x)/2.0f + r_x, r_x);

        // The arc rectangle is 0.89 of the ring, so it gets its own vertical centring offset
        // rather than reusing yofs.
        canvas.translate(0, yoffset + ((float) (height - yoffset) - r_x)/2.0f);

        canvas.drawArc(r, 270,360, true, backgroundArcPaint);

        // scale maps the background bitmap's width onto ringSize; the buttons use the same factor
        // so they stay in proportion with the ring.
        float scale = (float) ringSize / backgroundBitmap.getWidth();
        canvas.setMatrix(null);
        canvas.translate(x, y);
        newPlanButton.draw(canvas, x, y, x, y, scale, bitmapPaint);

        drawShopButton(canvas, x, y, scale);
    }


	/**
	 * arc is in degrees, drawn clockwise from the top (270). Below 360 it uses the accent paint,
	 * and at 360 or more it uses the progress paint. The hand bitmap, a set-position wedge, the
	 * start button and, when visible, four control buttons are then drawn around the centre.
	 */
	public void drawRing(Canvas canvas, float arc) {
        float ringdrawSize = ringSize;

       int yoffset = drawStatusBar(canvas);

        float yofs =  (float) ((float) (height - yoffset - ringdrawSize)/2.0f);
		float x =  canvas.getWidth()/2;
		float y = (float) (yoffset + ringdrawSize/2.0f)  + yofs;


        canvas.setMatrix(null);
        canvas.translate(0, yofs + yoffset);
        canvas.drawBitmap(
                backgroundBitmap, null, new Rect((canvas.getWidth() - (int) ringdrawSize)/2, 0,
                        (canvas.getWidth() - (int) ringdrawSize)/2 + (int) ringdrawSize, (int) ringdrawSize),
                bitmapPaint
        );

        canvas.setMatrix(null);

        float r_x = ringdrawSize * 0.89f;
        RectF r = new RectF((canvas.getWidth() - r_x)/2.0f, 0, (canvas.getWidth() - r_x)/2.0f + r_x, r_x);

        canvas.translate(0, yoffset + ((float) (height - yoffset) - r_x)/2.0f);

        canvas.drawArc(r, 270, arc, true,
                arc < 360 ? accentArcPaint : progressPaint);

		float scale = ringdrawSize / backgroundBitmap.getWidth();
		canvas.setMatrix(null);
		canvas.translate(x, y);

        // Half of the scaled hand width, halved again, gives the half-side; a 400px hand at scale
        // 0.9 gives 90, so it draws in a 180px square.
        int hws = (int) (handBitmap.getWidth() * scale) / 4;
		RectF handsq = new RectF(-hws, -hws, hws, hws);

        canvas.drawBitmap(handBitmap, null, handsq, bitmapPaint);

        RectF hubq = new RectF(handsq.left*0.90f,  handsq.left*0.90f,  handsq.right*0.90f,  handsq.right*0.90f);

        int setCount = plan.getSetCount();
        int setPos = plan.getPosition();
        // Guards against a plan with no sets; 5 sets at position 2 gives 144 degrees.
        float angle = setCount != 0 ? 360.0f / setCount * setPos : 0.0f;
        // hubq is 90% of the hand square, so this comes out negative; with a half-side of 90 it is
        // (81 - 90)/2 = -4.5. Subtracting it later moves the stop and edit buttons slightly
        // further out.
        float hublen = (hubq.bottom- handsq.bottom)/2.0f;

        canvas.drawArc(hubq, 270, angle,
                true, accentArcPaint);

		startButton
            .drawButton(canvas, x, y, x, y, scale, bitmapPaint, surface.getState());

		if (controlsVisible) {
			// Each translate is relative: right by d, left by 2d to reach -d, back by d to the
			// centre, then down for stop and up by twice that for edit. Here d is the hand
			// half-side plus half a scaled button width.
			canvas.translate(handsq.right + rightButton.bitmapWidth / 2 * scale,
                    0);
			rightButton.draw(canvas, 0, y, 0, y, scale , bitmapPaint);
			canvas.translate(-2 * (handsq.right
                        + leftButton.bitmapWidth / 2 * scale),
                    0);
			leftButton.draw(canvas, 0, y, 0, y, scale, bitmapPaint);

			canvas.translate(1 * (handsq.right
                        + leftButton.bitmapWidth / 2 * scale),
                    0);
            canvas.translate(0, handsq.right + editButton.bitmapHeight / 2 * scale - hublen);
            stopButton.draw(canvas, 0, y, 0, y, scale,  bitmapPaint);
            canvas.translate(0, -2 * (handsq.right + editButton.bitmapHeight / 2 * scale - hublen));

            // The edit button shows the current set's reps, or the end-of-plan text when there is
            // no current set.
            if (plan.getCurrentSet() != null) {
                editButton.setText("" + plan.getCurrentSet().reps, "" + plan.getCurrentSet().reps);
            } else {
                editButton.setText(context.getString(R.string.edit_control_end), context.getString(R.string.edit_control_end));
            }
            editButton.draw(canvas, 0, y, 0, y, scale, bitmapPaint);

		}
		drawShopButton(canvas, x, y, scale);
	}

	/**
	 * elapsedArc is drawn from the top in the rest colour, and the progress colour continues from
	 * there up to arc. With arc 270 and elapsedArc 90, that is a 90 degree rest sweep followed by
	 * a 180 degree progress sweep. The centre button shows the formatted elapsed time.
	 */
	public void drawTimedRing(Canvas canvas, float arc, float elapsedArc, long elapsedMillis) {
        float ringdrawSize = ringSize;
		this.elapsedMillis = elapsedMillis;

        int yoffset = drawStatusBar(canvas);

        float yofs =  (float) ((float) (height - yoffset - ringdrawSize)/2.0f);
        float x =  canvas.getWidth()/2;
        float y = (float) (yoffset + ringdrawSize/2.0f)  + yofs;


        canvas.setMatrix(null);
        canvas.translate(0, yofs + yoffset);
        canvas.drawBitmap(
                backgroundBitmap, null, new Rect((canvas.getWidth() - (int) ringdrawSize)/2, 0,
                        (int) ringdrawSize + (canvas.getWidth() - (int) ringdrawSize)/2, (int) ringdrawSize),
                bitmapPaint
        );

        canvas.setMatrix(null);

        float r_x = ringdrawSize * 0.89f;
        canvas.translate(0, yoffset + ((float) (height - yoffset) - r_x)/2.0f);

        RectF r = new RectF((canvas.getWidth() - r_x)/2.0f, 0, (canvas.getWidth() - r_x)/2.0f + r_x, r_x);

        canvas.drawArc(r, 270, elapsedArc, true, restArcPaint);
        canvas.drawArc(r, 270 + elapsedArc, arc-elapsedArc, true, progressPaint);

        float scale = ringdrawSize / backgroundBitmap.getWidth();
        canvas.setMatrix(null);
        canvas.translate(x, y);
        timerButton.setText(timeFormatter.formatDuration(elapsedMillis, "d", "h"), "00:00:00");
        timerButton.draw(canvas, x, y, x, y, scale, bitmapPaint);

        drawShopButton(canvas, x, y, scale);
	}

	/**
	 * onTouch calls these after the matching button reports a hit; onShop only fires while the
	 * shop button is visible.
	 */
	public interface WorkoutListener {
		public void onStart();

		public void onRight();

		public void onLeft();

		public void onStop();

		public void onEdit();

        public void onNewPlan();

        public void onShop();

}

	public void setPlan(Workout plan) {
		this.plan = plan;
	}

	public void setMode(CoachTimer.TimerMode m) {
		mode = m;
	}

	/**
	 * Applies to every button except the timer button.
	 */
	public void setButtonState(TouchImageButton.ButtonState state) {
		startButton.setState(state);
		editButton.setState(state);
		rightButton.setState(state);
		leftButton.setState(state);
        shopButton.setState(state);
		stopButton.setState(state);
        newPlanButton.setState(state);
	}

	/**
	 * When false, drawRing skips the four control buttons and onTouch ignores them; observers are
	 * notified so they can redraw.
	 */
	public void setControlsVisible(boolean value) {
		controlsVisible = value;
		setChanged();
		notifyObservers();
	}

	/**
	 * The observer is also added to each button, so it hears the buttons' own notifications as
	 * well as this renderer's.
	 */
	@Override
	public void addObserver(Observer o) {
		super.addObserver(o);
		startButton.addObserver(o);
        newPlanButton.addObserver(o);
		rightButton.addObserver(o);
		leftButton.addObserver(o);
		stopButton.addObserver(o);
		editButton.addObserver(o);
		timerButton.addObserver(o);
        shopButton.addObserver(o);
	}

	/**
	 * The bitmaps are stored in static fields, so they affect every instance. pressedbm is the
	 * pressed image for both the start and new-plan buttons.
	 */
	public void setBitmaps(final Bitmap bgbm, final Bitmap handbm, final Bitmap pressedbm,
						   final Bitmap startbm1, final Bitmap startbm2,
						   final Bitmap startbm3, final Bitmap startbm4, final Bitmap newplanbm,
						   final Bitmap rightbm, final Bitmap rightpr, final Bitmap leftbm,
						   final Bitmap leftpr, final Bitmap stopbm, final Bitmap stoppr,
						   final Bitmap editbm, final Bitmap editpr,
						   final Bitmap timerbm, final Bitmap timerpr,
                           final Bitmap shopbm, final Bitmap shoppr) {

		backgroundBitmap = bgbm;
		handBitmap = handbm;
		startButton.setBitmaps(startbm1, startbm2, startbm3, startbm4, pressedbm);
		timerButton.setBitmaps(timerbm, timerpr);
        newPlanButton.setBitmaps(newplanbm, pressedbm);
        rightButton.setBitmaps(rightbm, rightpr);
		leftButton.setBitmaps(leftbm, leftpr);
		stopButton.setBitmaps(stopbm, stoppr);
		editButton.setBitmaps(editbm, editpr);
        shopButton.setBitmaps(shopbm, shoppr);
	}

    public void measureText() {
        String sampleString = context.getString(R.string.rest) + "00:00:00:00";
        // The "00" bounds give a per-label unit width, scaled 0.5, 1 or 1.5 by digit count. With a
        // right edge of 60, three single-digit sets, two two-digit sets and a lapGap of 30, the
        // width is 90 + 120 + 4*30 = 330.
        labelPaint.getTextBounds("00", 0, "00".length(), topRect);
        labelPaint.getTextBounds(sampleString, 0, sampleString.length(), timeBounds);

        // todo: compute properly width instead of adjustement factors
        topRect.right = (int) (plan.countSingleDigitSets()*topRect.right*0.5f +
                plan.countTwoDigitSets()*topRect.right +
                plan.countLongSets()*topRect.right*1.5f + (plan.getSetCount()-1)*lapGap);

        // Measured with the widest fixed-format sample, so the rectangles do not change size as
        // the digits change.
        timePaint.getTextBounds("00:00:00:00", 0, "00:00:00:00".length(),
                timeDigitsRect);
        timePaint.getTextBounds("00:00:00:00", 0, "00:00:00:00".length(), lapTimeRect);
        warningPaint.getTextBounds("00:00:00:00", 0, "00:00:00:00".length(), totalTimeRect);
        warningPaint.getTextBounds("Lap 0", 0, "Lap 0".length(), lapLabelBounds);
    }

    /**
     * The header height is the label text height plus padding above and below. The lower bar sits
     * directly under it, sized the same way from the time text. statusRect and breakRect are the
     * bars inset by horizontal padding, and lapRowRect's horizontal extent is later replaced by
     * fitLapText.
     */
    public void layoutRects() {
        headerRect.set(0,0, width, topRect.height() + verticalPadding * 2);

        // lap list
        int left =  (width - topRect.width())/2;
        int bottom = verticalPadding + topRect.height();
        lapRowRect.set(left, verticalPadding, left + timeBounds.width(), bottom);

        // time
        left =  (width - timeBounds.width())/2;
        bottom = verticalPadding + timeBounds.height();
        centerRect.set(left, verticalPadding, left + timeBounds.width(), bottom);

        // rest time
        bottomRect.set(0,headerRect.bottom, width, headerRect.bottom + verticalPadding * 2 + totalTimeRect.height());

        // restRect hangs off the right edge of the centred time area, and restLabelRect off its
        // left edge, each widened by horizontal padding.
        restRect.set(centerRect.right  - totalTimeRect.width() - horizontalPadding,bottomRect.top,
                centerRect.right + horizontalPadding,
                bottomRect.bottom);

        restLabelRect.set(centerRect.left - horizontalPadding,bottomRect.top,
                centerRect.left + horizontalPadding + lapLabelBounds.width(),
                bottomRect.bottom);

        statusRect.set(headerRect.left + horizontalPadding, headerRect.top,
                headerRect.right-horizontalPadding, headerRect.bottom);

        breakRect.set(headerRect.left + horizontalPadding, bottomRect.top,
                headerRect.right-horizontalPadding, bottomRect.bottom);

        // Inset by half the stroke width so a stroke drawn on this rectangle stays inside the
        // bars' bounds.
        ringRect.set(headerRect.left + toPixels(strokeWidthDp)/2, headerRect.top + toPixels(strokeWidthDp)/2,
                bottomRect.right - toPixels(strokeWidthDp)/2, bottomRect.bottom - toPixels(strokeWidthDp)/2);

        innerRingRect.set(headerRect.left + toPixels(strokeWidthDp)/2, headerRect.top + toPixels(strokeWidthDp)/2,
                bottomRect.right - toPixels(strokeWidthDp)/2, bottomRect.bottom - toPixels(strokeWidthDp)/2);
    }

    /**
     * The first button that reports a hit wins. In workout mode, start is checked before the
     * controls, and the controls only count while visible. The shop button is tried only when
     * nothing else handled the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        switch (mode) {
            case waitForCoach:

                if (newPlanButton.onTouch(event, true, false)) {
                    result = true;
                    listener.onNewPlan();
                }
                break;
            case workout:
                if (startButton.onTouch(event, true, false)) {
                    result = true;
                    listener.onStart();
                } else if (controlsVisible) {
                    if (rightButton.onTouch(event, true, false)) {
                        result = true;
                        listener.onRight();
                    } else if (leftButton.onTouch(event, true, false)) {
                        result = true;
                        listener.onLeft();
                    } else if (stopButton.onTouch(event, true, false)) {
                        result = true;
                        listener.onStop();
                    } else if (editButton.onTouch(event, true, false)) {
                        result = true;
                        listener.onEdit();
                    }
                }
                break;
            case rest:
                // the timer consumes the touch without notifying observers
                if (timerButton.onTouch(event, false, false)) {
                    // Returns at once, so it skips the shop check, the observer notification and
                    // the parent intercept request below.
                    return true;
                }
                break;
            default:
                break;
        }
        if (!result && shopVisible) {
            if (shopButton.onTouch(event, true, false)) {
                result = true;
                listener.onShop();
            }
        }
        if (result) {
            setChanged();
            notifyObservers();
            // Stops a parent view from taking over the rest of this gesture once a button has
            // handled it.
            surface.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return result;
    }

	/**
	 * Controls both drawShopButton and whether onTouch tests the shop button; observers are
	 * notified so they can redraw.
	 */
	public void setShopVisible(boolean b) {
		        shopVisible = b;
		setChanged();
		notifyObservers();
	}

}
