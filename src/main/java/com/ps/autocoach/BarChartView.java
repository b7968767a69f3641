/*
 * Draws a bar chart into an offscreen ARGB bitmap instead of a view, and maps touches back to
 * bars. Callers load bars with setBars or setBarsScaled and then call redraw. redraw refreshes the
 * weight normalizer and runs drawChart, which draws optional Y labels, the grid, the bars and then
 * the bar numbers. In proportional mode, drawBars, barIndexAt and drawProportionalLabels repeat
 * the same horizontal layout arithmetic, so a change to one must be copied to the others.
 * drawChart saves the plotted area in chartBounds for onTouch.
 */
package com.ps.autocoach;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

public class BarChartView implements View.OnTouchListener
{
	/**
	 * Created once, by the first constructor that finds gridPaint null, and shared by every chart,
	 * so setBarColor and resetColors change the paints of all instances.
	 */
	static int gridColor = Color.WHITE;
	static Paint gridPaint;
	static Paint barPaint;
	static Paint textPaint;
	static Paint backgroundPaint;
	static Paint shadowPaint;
	
	public static int barColor = Color.argb(100,0,0,255);
	
	int offsetX = 0;

	int defaultTextColor = Color.WHITE;
	int textColor = Color.WHITE;
	Rect scratchRect = new Rect();
	
	int width = 100;
	int height = 100;
	
	boolean useBarColors = false;
	boolean limitWidth = false;
	
	Bitmap bitmap = null;
	 Canvas canvas = null;

	 //Remember starting and end coordinates of chart for appropriate touch events selection
	 private Rect chartBounds = new Rect();	  
	 private RectF barRect = new RectF();

	 int highlightColor = Color.argb(150,0,0,255);

	private boolean showYAxis = false;
	 
	 /**
	  * setBars and setBarsScaled divide every value by this, which leaves bars in the 0..1 range,
	  * and drawYLabels multiplies it back to show real units.
	  */
	 float maxValue = 0;
	 float secondScale = 0;
	 /**
	  * Set by updateNormalizer; normalizer times a bar's weight is that bar's share of the spare
	  * width.
	  */
	 float normalizer = 0;
	 boolean proportionalWidths = true;
	 
	 NumberFormat numberFormat = NumberFormat.getInstance();	 

	 float valueMultiplier = 1;//Multiplier applied to Y-axis label values
	 
	private ArrayList<Bar> bars;
	private int selectedIndex = -1;
	private boolean drawFrame = false;
	public static class	Bar implements Comparable
	{
		public float value = 0;
		public float weight = 0;
		public int color;
		Bar(float value, float weight, int color)
		{
			this.value = value;
			this.weight = weight;
			this.color = color;
		}
		public int compareValue(Bar another)
		{
			if(value>another.value) return 1;
			if(value<another.value) return -1;
			return 0;
		}
		@Override
		public int compareTo(Object arg0)
		{
			return compareValue((Bar)arg0);
		}
	}
	Context context;
	/**
	 * initPaints must run before resetColors, which sets colors on the shared bar and text paints.
	 */
	public BarChartView(Context ctx, int width, int height)
	{
		this.context = ctx;
		this.width = width;this.height = height;
		
		numberFormat.setMaximumFractionDigits(1);		
		
		bars = new ArrayList<Bar>();
		
		if(gridPaint==null)initPaints(ctx);
		resetColors(0);
		
		initBitmap();		
	}
	
	public static interface OnBarSelectedListener
	{
		public void onBarSelected(int barIndex);
	}
	OnBarSelectedListener listener = null;
	
	/**
	 * Replays drawBars' layout over the chartBounds saved by the last drawChart and returns the
	 * first bar containing the point, or -1. Before any draw those bounds are empty, the bars have
	 * zero height and nothing is hit.
	 */
	private int barIndexAt(float x,float y)
	{
		Rect chartRect = chartBounds;
		double dVertical = 0.9 * chartRect.height();
		
	
		// This is integer division: a 300 px area at density 2 gives 300 / 20 = 15, so the first
		// bar starts 15 px in, and the same margin is kept on the right.
		float startX = chartRect.left + chartRect.width()/dpToPx(10);
	
		//This is the width of the bar drawn in chart
		float width = (bars.size()>0)?(proportionalWidths?((chartRect.width()/1.5f-2*startX)/bars.size()):((chartRect.width()-2*startX)/bars.size())):20;
		
		float barWidth = width - 2;
		float totalWidth = 0;
		
		if(bars.size()>0)
		{
			if(proportionalWidths)
			{
				// Proportional bars share two thirds of the width minus margins, and the rest
				// becomes totalWidth, which is spread out by weight. Example: width 300, margin 15
				// and 3 bars give byWidth (200 - 30) / 3 ≈ 56.7 and totalWidth 270 - 170 = 100.
				float byWidth = (chartRect.width()/1.5f-2*startX)/bars.size();
				totalWidth = (chartRect.width() - 2*startX) - bars.size()*byWidth;
			}
		}
		
		
		for(int i=0;i<bars.size();i++)
		{
			barRect.set(startX, (float)(chartRect.height()-bars.get(i).value*dVertical), startX + barWidth, chartRect.height());
			
			if(barRect.contains(x, y))
			{
				return i;
			}
			// With normalizer 0.5 and weight 1, the next bar starts 56.7 + 100 × 0.5 = 106.7 px
			// later; in fixed mode totalWidth stays 0, so the step is constant.
			startX += width + totalWidth * normalizer * bars.get(i).weight;
		}
		return -1;
	}
	
	public static int dpToPx(Context context,float dp)
	{	
		 DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	     int px = (int) (dp * displayMetrics.density + 0.5f);
	     return px;
	}
	
	private static void initPaints(Context context)
	{
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setColor(gridColor);
		gridPaint.setPathEffect(new DashPathEffect(new float[]{1,1}, 2));
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(Color.argb(100,255,255,255));
		
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setColor(barColor);
		
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(dpToPx(context,8));
		
		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setColor(Color.argb(150,255,255,255));
		shadowPaint.setShadowLayer(dpToPx(context,2), 0, 1, Color.BLACK);
		
		
	}
	
	/**
	 * Labels bars 1..n in the fixed-step layout, capping the step at 40 px when it is over 50 and
	 * limitWidth is off. If any number is wider than its bar, it falls back to six evenly spaced
	 * labels.
	 */
	private void drawBarLabels(Canvas canvas,Rect chartRect)
	{
		float startX = chartRect.left + chartRect.width()/dpToPx(10);
		
		float width = (bars.size()>0)?((chartRect.width() - 2*startX)/bars.size()):20;
		if(!limitWidth && width>50)width = 40;
		float barWidth = width - 2;
		
		Rect r = new Rect();
		Rect textRect = new Rect();
		
		boolean enoughSpace = true;
		for(int i=0;i<bars.size();i++)
		{
			String sText = "" + (i+1);
			
			r.set((int)(startX+width*i),chartRect.top,(int)(startX + width*i + barWidth),chartRect.bottom);
			
			textPaint.getTextBounds(sText,0,sText.length(),textRect);
			
			if(textRect.width()>r.width())
			{
				enoughSpace = false;
			}
		}
		if(enoughSpace)
		{
			for(int i=0;i<bars.size();i++)
			{
				String sText = "" + (i+1);
				r.set((int)(startX+width*i),chartRect.top,(int)(startX + width*i + barWidth),chartRect.bottom);
				textPaint.getTextBounds(sText,0,sText.length(),textRect);
				canvas.drawText(sText, r.centerX()-textRect.width()/2,r.centerY()+textRect.height()/2,textPaint);
			}
		}
		else
		{
			int step = bars.size()/5;
			
			int labelStartX = (int)(barWidth/2 + startX);
			int labelSpacing = (int)(chartRect.width()-2*startX-barWidth)/5;
			int labelWidth = labelSpacing - dpToPx(2);
			
			//Six evenly spaced labels from 1 to the bar count
			for(int i=0;i<6;i++)
			{
				// With 20 bars this gives 1, 5, 9, 13, 17, and the last label drops from 21 to 20
				// so the scale ends at the bar count.
				int labelValue = bars.size()*i/5 + 1;
				if(i==5) labelValue--;
				String sText = "" + labelValue;
				
				textPaint.getTextBounds(sText,0,sText.length(),textRect);
				int labelLeft = i*labelSpacing + labelStartX;
				r.set(labelLeft,chartRect.top,labelLeft + labelWidth,chartRect.bottom);
				canvas.drawText(sText,r.left-textRect.width()/2,r.centerY()+textRect.height()/2,textPaint);
			}
		}
	}
	/**
	 * Draws only the inner lines, so 5 columns and 6 rows give 3 vertical and 4 horizontal dotted
	 * lines. columns and rows must both exceed 1, or the cell size divides by zero.
	 */
	private void drawGrid(Canvas canvas, Rect chartRect, int columns, int rows)
	{
		if(this.showYAxis)
		{
			if(this.showYAxis)
			canvas.drawRect(0, 0, chartRect.right, chartRect.height(), backgroundPaint);
		}
		
		canvas.drawRect(chartRect.left, 0, chartRect.right, chartRect.height(), backgroundPaint);
		
		float startX = chartRect.left;
		float startY = 0;
		
		int cellWidth = chartRect.width()/(columns-1);
		int cellHeight = chartRect.height()/(rows-1);
		
		for(int i = 1; i < columns-1; i++)
		{
			float x = startX + i * cellWidth;
			canvas.drawLine(x,startY,x,chartRect.height(),gridPaint);
		}
		
		for(int i = 1;i < rows - 1; i++)
		{
			canvas.drawLine(chartRect.left,startY + i * cellHeight,chartRect.right,startY + i * cellHeight,gridPaint);
		}
	}

	//Maxwidth will hold the maximum width of label
	private int drawYLabels(Canvas canvas, Rect chartRect, int columns, int rows)
	{
		// Returns the widest label's width plus 2 dp, which drawChart uses as the plot's left
		// offset, or 0 when there are no bars. The first loop only measures, so the second can
		// right-align every label to that width.
		if(bars==null)return 0;
		int cellHeight = chartRect.height()/(rows-1);
		
		if(bars.size()>0)
		{
			float step = Collections.max(bars).value / (rows-1);
			
			float maxValue = Collections.max(bars).value;
			
			int maxWidth = 0;
			
			Rect r = new Rect();
			for(int i=1;i<rows-1;i++)
			{
				float v = ((maxValue - i * step) / 0.9f) * this.maxValue * valueMultiplier;
				String value = numberFormat.format(v);
				textPaint.getTextBounds(value,0,value.length(),r);
				if(r.width()>maxWidth)maxWidth = r.width();
			}
			maxWidth += dpToPx(2);
			
			for(int i=1;i<rows-1;i++)
			{
				
				float v = ((maxValue - i * step) / 0.9f) * this.maxValue * valueMultiplier;
				String value = numberFormat.format(v);
				
				textPaint.getTextBounds(value,0,value.length(),r);
				if(r.width()>maxWidth)maxWidth = r.width();
				
				canvas.drawText("" + value,maxWidth-r.width()-dpToPx(2),0+i*cellHeight + r.height()/2,textPaint);
			}
			return maxWidth;
		}
		return 0;
	}
	/**
	 * Each bar rises from the bottom by its value times 0.9 of the height, so a value of 1 leaves
	 * the top tenth free: at height 180 and value 0.5 the top edge is 180 - 81 = 99.
	 */
	private void drawBars(Canvas canvas, Rect chartRect)
	{
		ThemeColors colors = ThemeColors.getInstance(context);
		double dVertical = 0.9 * chartRect.height();
		
		//This is the starting X coordinate of the chart
		float startX = chartRect.left +  chartRect.width()/dpToPx(10);
	
		//This is the width of the bar drawn in chart
		float width = (bars.size()>0)?(proportionalWidths?((chartRect.width()/1.5f-2*startX)/bars.size()):((chartRect.width() - 2*startX)/bars.size())):20;
		
		//Horizontal border of the bar
		float barWidth = width - 2;
		float totalWidth = 0;
		
		if(bars.size()>0)
		{
			if(proportionalWidths)
			{
				float byWidth = (chartRect.width()/1.5f-2*startX)/bars.size();
				totalWidth = (chartRect.width() - 2*startX) - bars.size()*byWidth;
			}
		}
		
		for(int i=0;i<bars.size();i++)
		{
			// Theme colors mark the selected bar, but with useBarColors each bar's own color wins,
			// even when it is selected.
			if(i==selectedIndex)
				barPaint.setColor(colors.getBarColorIndicated());
			else
				barPaint.setColor(colors.getBarColor());
			
			if(this.useBarColors)
				barPaint.setColor(bars.get(i).color);
			

			canvas.drawRect(startX, (float)(chartRect.height()-bars.get(i).value*dVertical), startX + barWidth, chartRect.height(), barPaint);
			
			//Render the start of next bar
			startX += width + totalWidth * normalizer * bars.get(i).weight;
		}
	}
	
	/**
	 * Moves labelX by the same weighted step as drawBars so each number is centred on its bar.
	 * Numbers are drawn one per bar only for fewer than 12 bars that each fit their number;
	 * otherwise it uses the six-label fallback.
	 */
	private void drawProportionalLabels(Canvas canvas,Rect chartRect)
	{
		
		float startX = chartRect.left +  chartRect.width()/dpToPx(10);
		
		float width = 0;//A proportional width of a bar which is part of all chart width
		float totalWidth = 0;//Spare width shared among bars by weight
		
		if(bars.size()>0)
		{
			float byWidth = (chartRect.width()/1.5f-2*startX)/bars.size();
			width = (chartRect.width()/1.5f-2*startX)/bars.size();
			totalWidth = (chartRect.width() - 2*startX) - bars.size()*byWidth;
		}
		else
		{
			width = 20;
		}
		
		//Drawn width of a bar
		float barWidth = width - 2;
		
		Rect r = new Rect();
		Rect textRect = new Rect();
		
		boolean enoughSpace = bars.size()<12;
		float labelX = startX;
		for(int i=0;i<bars.size();i++)
		{
			String sText = "" + (i+1);
			
			r.set((int)(labelX),chartRect.top,(int)(labelX + barWidth),chartRect.bottom);
			
			textPaint.getTextBounds(sText,0,sText.length(),textRect);
			
			if(textRect.width()>r.width())
			{
				enoughSpace = false;
			}
			
			//Bars are weight-widened, so advance by the weighted width
			labelX += width + totalWidth * normalizer * bars.get(i).weight;
		}
		
		//This is drawing of bar labels
		
		if(enoughSpace)
		{
			for(int i=0;i<bars.size();i++)
			{
				String sText = "" + (i+1);
				r.set((int)(startX),chartRect.top,(int)(startX + barWidth),chartRect.bottom);
				textPaint.getTextBounds(sText,0,sText.length(),textRect);
				canvas.drawText(sText, r.centerX()-textRect.width()/2,r.centerY()+textRect.height()/2,textPaint);
				
				startX += width + totalWidth * normalizer * bars.get(i).weight;
			}
		}
		else
		{
			int barsPackStep = bars.size()/5;
			
			int labelStartX = (int)(startX + barWidth/2);
			int labelSpacing = (int)(chartRect.width()-2*startX-barWidth)/5;
			int labelWidth = labelSpacing - dpToPx(2);
			
			//Six evenly spaced labels from 1 to the bar count
			for(int i=0;i<6;i++)
			{
				int labelValue = bars.size()*i/5 + 1;
				if(i==5) labelValue--;
				String sText = "" + labelValue;
				
				textPaint.getTextBounds(sText,0,sText.length(),textRect);
				int labelLeft = i*labelSpacing + labelStartX;
				r.set(labelLeft,chartRect.top,labelLeft + labelWidth,chartRect.bottom);
				canvas.drawText(sText,r.left-textRect.width()/2,r.centerY()+textRect.height()/2,textPaint);
			}
		}
	}
	
	private void initBitmap()
	{
		if(bitmap==null)
		{
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		canvas = new Canvas(bitmap);
	}
	
	public int dpToPx(float dp)
	{
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	    int px = (int) (dp * displayMetrics.density + 0.5f);
	    return px;
	}
	
	/**
	 * Sums the weights of every bar except the last, because only the steps after the first n-1
	 * bars use them. Weights 1, 1 and 3 give normalizer 0.5, so those steps add exactly
	 * totalWidth. A zero sum gives 1.
	 */
	public void updateNormalizer()
	{
		float sum = 0;
		for(int i=0;i<bars.size()-1;i++)
		{
			sum += bars.get(i).weight;
		}
		normalizer = (sum!=0)?(1.0f/sum):1;
	}

	public void setBarColor(int color)
	{
		barColor = color;
		if(barPaint!=null)
			barPaint.setColor(barColor);
	}

	public void setListener(OnBarSelectedListener listener)
	{
		this.listener = listener;
	}
	/**
	 * Copies the bars divided by the largest value, so the tallest becomes 1. The search starts
	 * from the current maxValue field rather than from 0, and a zero maximum is taken as 1.
	 */
	public void setBars(ArrayList<Bar> bars)
	{
		this.bars.clear();
		
		for(int i=0;i<bars.size();i++)
		{
			if(bars.get(i).value>maxValue)
			{
				maxValue = bars.get(i).value;
			}
		}
		
		if(maxValue==0)
			maxValue = 1;
		
		for(int i=0;i<bars.size();i++)
		{
			this.bars.add(new Bar(bars.get(i).value/maxValue,bars.get(i).weight,bars.get(i).color));
		}
	}
	
	/**
	 * Divides by the caller's mx instead of the data maximum, so values above mx come out taller
	 * than 1; a zero mx or scale becomes 1.
	 */
	public void setBarsScaled(ArrayList<Bar> bars, float mx, float scale)
	{
		this.bars.clear();
		
		if(scale==0)
			scale = 1;
		
		if(mx==0)
			mx = 1;
		
		this.maxValue = mx;
		this.secondScale = scale;
		
		for(int i=0;i<bars.size();i++)
		{
			this.bars.add(new Bar(bars.get(i).value/maxValue,bars.get(i).weight,bars.get(i).color));
		}
	}
	
	public void setUseBarColors(boolean value)
	{
		useBarColors = value;
	}
	
	/**
	 * Recycles the previous bitmap, so any Bitmap taken earlier from getBitmap becomes unusable.
	 * The normalizer is refreshed before drawing because the bar steps depend on it.
	 */
	public void redraw()
	{
		if(bitmap!=null)bitmap.recycle();
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		updateNormalizer();
		drawChart();
	}
	public void resetColors(int index)
	{
		barPaint.setColor(barColor);
		textColor = defaultTextColor;
		textPaint.setColor(textColor);
	}
	
	public void setLimitWidth(boolean value)
	{
		limitWidth = value;
	}
	/**
	 * The top 90% of the bitmap is the plot and the bottom 10% holds bar numbers; when the Y axis
	 * is shown, both move right by the label width.
	 */
	protected void drawChart()
	{
		//Background for chart
		Rect chartRect = new Rect();
		chartRect.set(0,0,width,height);
		if(drawFrame)
		{
			canvas.drawRect(chartRect,shadowPaint);
		}
		
		Rect chartBounds = new Rect();
		chartBounds.set(chartRect.left,chartRect.top,chartRect.right,(int)(chartRect.top + 0.9 * chartRect.height()));
		
		//x-labels limits
		Rect labelRect = new Rect();
		int maxYOffset = 0;
		if(showYAxis)
		{
			// Y labels are drawn first because their width decides where the plot starts.
			maxYOffset = drawYLabels(canvas,chartBounds, 5, 6);
		}
		chartBounds.set(chartRect.left + maxYOffset, chartRect.top, chartRect.right, (int)(chartRect.top + 0.9 * chartRect.height()));
		
		labelRect.set(chartRect.left + maxYOffset, (int)(chartRect.top + 0.9 * chartRect.height()),chartRect.right,chartRect.bottom);
		drawGrid(canvas,chartBounds, 5, 6);
		
		this.chartBounds = chartBounds;
		
		drawBars(canvas, chartBounds);
		
		if(proportionalWidths)
		{
			drawProportionalLabels(canvas, labelRect);
		}
		else
		{
			drawBarLabels(canvas, labelRect);
		}
	}

	public void setSelectedIndex(int index)
	{
		selectedIndex = index;
	}

	public void setShowYAxis(boolean show)
	{
		this.showYAxis = show;
	}
	
	public void clearSelection()
	{
		selectedIndex = -1;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	/**
	 * Nothing may draw again until redraw makes a new bitmap and canvas.
	 */
	public void release()
	{
		canvas = null;
		bitmap.recycle();
	}
	/**
	 * Only ACTION_DOWN counts, and the event is used and reported only when it lands on a bar, so
	 * other touches pass through.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		boolean downAction = (e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN;
		if(!downAction) return false;
		int bar = barIndexAt(e.getX(), e.getY());
		if(bar>=0)
		{
			if(listener!=null) listener.onBarSelected(bar);
			
			return true;
		}
		return false;
	}

}
