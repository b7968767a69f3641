/*
 * Renders a widget image into an off-screen ARGB bitmap the size of the widget background
 * drawable. The constructor decodes the backgrounds, takes its size from them, then builds paints,
 * layout rectangles and the buffer with its canvas. Each draw method (no plan, workout, plan,
 * loading) paints a background over the whole buffer, a divider line and fitted text into the
 * shared canvas, so the latest call decides what getBuffer returns. After release the buffer and
 * backgrounds are recycled and the fields nulled, so the instance cannot draw again.
 */
package com.ps.autocoach;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PlanWidgetRenderer {

    /**
     * Off-screen target that every draw method paints into; canvas wraps it and both are nulled by
     * release.
     */
    Bitmap buffer = null;
    Canvas canvas = null;

    int width = 100;
    int height = 100;
    Context context = null;

    Paint bitmapPaint;
    Paint textPaint;
    Paint linePaint;
    Paint shadePaint;

    Bitmap baseBitmap;
    Bitmap baseBitmapAlt;
    Bitmap indicatedBitmap;

    /**
     * Layout zones in buffer pixels, computed once from width and height by layoutRects.
     */
    RectF widgetRect;
    RectF contentRect;
    RectF topHalfRect;
    RectF bottomHalfRect;
    RectF rightRect;
    RectF leftRect;
    RectF leftTopRect;
    RectF leftBottomRect;

    public static final String TAG = "PlanWidgetRenderer";


    /**
     * The order matters: width and height come from the decoded base bitmap, and layoutRects and
     * createBuffer both read them.
     */
    PlanWidgetRenderer(Context ctx, int w, int h, ThemeColors colors){
        context = ctx;
        loadBitmaps();

        width = baseBitmap.getWidth();
        height = baseBitmap.getHeight();
        initPaints();
        layoutRects();
        createBuffer();
    }



    /**
     * Turns each workout set into one bar holding its reps and breaks, all in the theme bar color,
     * in set order.
     */
    private  ArrayList<BarChartView.Bar> buildItems(Workout wk){

        ArrayList<Workout.WorkoutSet> ws = wk.getSets();
        ArrayList<BarChartView.Bar> lItems = new ArrayList<>();
        ThemeColors colors = ThemeColors.getInstance(context);

        for(Workout.WorkoutSet s : ws){
            lItems.add(new BarChartView.Bar(s.reps, s.breaks, colors.getBarColor()));
        }

        return lItems;
    }


    /**
     * Draws a string in a Rectangle fitting bounds and default text size
     * */
    private void drawFittedText(Canvas canvas,
                                    String text,
                                    RectF bounds,
                                    Paint paint, int textSize) {

        // Two shrink passes follow, first on height, then on width, each lowering the size 1px at
        // a time and never below 8px, so long text may still overflow.
        Rect textRect = new Rect();
        float textPixelSize = spToPx(textSize);
        paint.setTextSize(textPixelSize);

        // this section makes sure text size fits widget
        paint.getTextBounds(text, 0, text.length(), textRect);
        float th = textRect.height();
        while(th> bounds.height() && textPixelSize > 8){
            textPixelSize -= 1f;
            paint.setTextSize(textPixelSize);
            paint.getTextBounds(text, 0, text.length(), textRect);
            th = textRect.height();
        }

        float tw = textRect.width();
        while(tw>bounds.width() && textPixelSize > 8){
            textPixelSize -= 1f;
            paint.setTextSize(textPixelSize);
            paint.getTextBounds(text, 0, text.length(), textRect);
            tw = textRect.width();
        }

        // Initial position for drawing on canvas
        float topDeficit = (bounds.height()-th)/2f;
        // Text taller or wider than the box gets a zero margin and is anchored at the left or
        // bottom edge. Example: a 100x40 box with 60x20 text gives margins of 20 and 10, so the
        // baseline sits 10px above the bottom.
        if(topDeficit < 0) topDeficit = 0;
        float marginTop = topDeficit;
        float marginSide = (bounds.width()-tw)/2f;
        if(marginSide < 0) marginSide = 0;
        canvas.drawText(text, bounds.left + marginSide, bounds.bottom -marginTop, paint);

    }


    /**
     * This method establishes the zones of widget-window graphics.(like lines)
     * */
    private void layoutRects(){

        // Example for a 200x100 base bitmap: the body spans x 76 to 194.2 and y 7.4 to 92.6, so
        // the body height is 85.2.
        float bodyw = width * 0.591f;
        float bodyh = height * 0.852f;
        float bodyy = height * 0.074f;

        // body area
        widgetRect = new RectF(width * 0.38f, bodyy, width * 0.38f + bodyw, bodyy + bodyh);
        contentRect = new RectF(widgetRect);

        // horizontal division
        rightRect = new RectF(contentRect.right - bodyh, contentRect.top, contentRect.right, contentRect.bottom);

        // the rest will be on the left side of rightRect
        leftRect = new RectF(contentRect.left, contentRect.top, rightRect.left, contentRect.bottom);

        // vertical sub-division
        leftTopRect= new RectF(
                leftRect.left, leftRect.top, leftRect.right, leftRect.top + leftRect.height()/2f
        );

        leftBottomRect = new RectF(
                leftRect.left, leftRect.top + leftRect.height()/2f, leftRect.right, leftRect.bottom
        );

        //  vertical subdivision for full widget
        topHalfRect = new RectF(
                widgetRect.left, widgetRect.top, widgetRect.right, widgetRect.top + widgetRect.height()/2f
        );

        bottomHalfRect = new RectF(
                widgetRect.left, widgetRect.top + widgetRect.height()/2f, widgetRect.right, widgetRect.bottom
        );

    }

    /**
     * An existing buffer is reused, but a fresh Canvas is always wrapped around it.
     */
    private void createBuffer(){

        if(buffer == null){

            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        canvas = new Canvas(buffer);

    }


    private void initPaints() {

        ThemeColors colors = ThemeColors.getInstance(context);

        // Bitmap filtering smooths the background when it is scaled into the destination
        // rectangle.
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        textPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        linePaint.setColor(colors.getTextColorPrimary());
        // A 1px black shadow with no offset outlines the primary-colored lines and text.
        linePaint.setShadowLayer(1f, 0f, 0f, Color.BLACK);

        textPaint.setColor(colors.getTextColorPrimary());
        textPaint.setShadowLayer(1f, 0f, 0f, Color.BLACK);

        shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadePaint.setColor(Color.argb(100, 0,0,0));

    }


    private void loadBitmaps(){

        // The base and alternate bitmaps decode the same drawable but are separate objects, each
        // recycled by recycleBitmaps.
        baseBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_normal);
        baseBitmapAlt = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_normal);
        indicatedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_indicated);
    }


    private void recycleBitmaps(){
        baseBitmap.recycle();
        baseBitmapAlt.recycle();
        indicatedBitmap.recycle();
    }

    public int spToPx(float sp) {
        // Adding 0.5 before truncation rounds to the nearest pixel; 20sp at a scaled density of
        // 2.0 gives 40.5, which truncates to 40.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5F);
    }


    /**
     * Returns the same bitmap every time, so later draw calls overwrite what an earlier caller
     * received; it is null after release.
     */
    public Bitmap getBuffer() {
        return buffer;
    }


    /**
     * Widget with no plan available
     * */
    public void drawNoPlan(int type){

        Resources r = context.getResources();
        // Stretching the background over the full buffer erases whatever the previous draw left.
        canvas.drawBitmap(baseBitmap, null, new Rect(0,0, width, height), bitmapPaint);

        String line0 = r.getString(R.string.widget_no_plan);
        String line1 = r.getString(R.string.generate);

        canvas.drawLine(topHalfRect.left, topHalfRect.bottom, topHalfRect.right, topHalfRect.bottom, linePaint);

        drawFittedText(canvas, line0, topHalfRect, textPaint, 20);
        drawFittedText(canvas, line1, bottomHalfRect, textPaint, 20);

    }


    /***
     * What is written on widget
     * */
    public void drawWorkout(long threshold, int type){

        Resources r = context.getResources();
        canvas.drawBitmap(baseBitmap, null, new Rect(0,0, width, height), bitmapPaint);

        String line0;
        String line1;

        // if more than 24 hrs away, convert to absolute time and date
        if(durationFormatter.getTotalHours(threshold) < 24){

            line1 = durationFormatter.formatDurationShort(threshold, "d", "h");
            line0 = r.getString(R.string.widget_workout_planned);
        }

        else{
            line0 = r.getString(R.string.widget_workout_date_desc);

            // extract date for reference
            Date d = new Date(System.currentTimeMillis() + threshold);
            // The shared pattern gives an abbreviated weekday, month and day of month, for example
            // a result shaped like "Tue Mar-04".
            line1 = dateFormat.format(d);
        }

        canvas.drawLine(topHalfRect.left, topHalfRect.bottom, topHalfRect.right, topHalfRect.bottom, linePaint);

        drawFittedText(canvas, line0, topHalfRect, textPaint, 20);
        drawFittedText(canvas, line1, bottomHalfRect, textPaint, 20);

    }


    public void drawPlan(String wCode, boolean scheduledBefore, int type) {

        Resources r = context.getResources();
        // The workout is rebuilt only from its code, with zero and a scheduled state for the other
        // arguments, to obtain its sets and total reps.
        Workout wk = new Workout(wCode, 0L, 0, Workout.WorkoutState.sheduled);
        Bitmap barChart;

        // widget body
        if (!scheduledBefore) {
            canvas.drawBitmap(indicatedBitmap, null, new Rect(0, 0, width, height), bitmapPaint);
        } else {
            canvas.drawBitmap(baseBitmapAlt, null, new Rect(0, 0, width, height), bitmapPaint);
        }

        // right plot
        int rx = (int) (height * 0.9f);
        int ry = (int) (height * 0.9f);

        // first we paint the right portion with corresponding workout graphic
        BarChartView barChartView = new BarChartView(context, rx, ry);

        barChartView.setBarColor(ThemeColors.getInstance(context).getBarColor());

        barChartView.setBars(buildItems(wk));
        // The normalizer is updated after setBars and before drawChart so the bars are scaled
        // against the set just given.
        barChartView.updateNormalizer();
        barChartView.drawChart();
        barChart = barChartView.getBitmap();

        // padding of the chart
        float padding = rightRect.width() * 0.02f;

        // Insets every edge by 2% of the square's side. For example, an 85px side gives about
        // 1.7px per edge. rightRect itself stays, so each drawing starts from the same square.
        RectF chartRect = new RectF(rightRect.left + padding, rightRect.top + padding,
                rightRect.right - padding, rightRect.bottom - padding);

        canvas.drawBitmap(barChart, null, chartRect, bitmapPaint);

        // horizontal line of left split
        canvas.drawLine(leftTopRect.left, leftTopRect.bottom, leftTopRect.right, leftTopRect.bottom, linePaint);

        // the due day is drawn indicated, a day still ahead plain
        if(!scheduledBefore) textPaint.setColor(r.getColor(R.color.widget_text_color_indicated));
        else textPaint.setColor(r.getColor(R.color.widget_text_color));


        drawFittedText(canvas, "Start", leftTopRect, textPaint, 15);
        drawFittedText(canvas, wk.getTotalReps() + "", leftBottomRect, textPaint, 15);

    }


    /**
     * Recycles the buffer and all three backgrounds; no draw method or getBuffer result may be
     * used afterwards, so a new renderer is needed.
     */
    public void release(){
        buffer.recycle();
        canvas = null;
        buffer = null;
        recycleBitmaps();
    }


    /**
     * Widget in loading state
     * */
    public void drawLoading(int type){

        Resources r = context.getResources();
        canvas.drawBitmap(baseBitmap, null, new Rect(0,0, width, height), bitmapPaint);

        canvas.drawLine(topHalfRect.left, topHalfRect.bottom, topHalfRect.right, topHalfRect.bottom, linePaint);

        String ld0 = r.getString(R.string.widget_loading_0);
        String ld1 = r.getString(R.string.widget_loading_1);

        drawFittedText(canvas, ld0, topHalfRect, textPaint, 20);
        drawFittedText(canvas, ld1, bottomHalfRect, textPaint, 20);

    }


    /**
     * Static and shared by all instances; it formats with the default locale and time zone.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM-dd");

    static TimeFormatter durationFormatter = new TimeFormatter();

}
