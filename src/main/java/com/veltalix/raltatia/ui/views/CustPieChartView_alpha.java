/*
 * Draws one of two circular charts on a View. By default it shows a rotating ring: a small colored
 * arc on a grey background with a gap on either side. The ring is drawn once into an offscreen
 * bitmap in onMeasure, with one or two label/value lines centred over it, and the whole thing is
 * turned each frame by the value read from rotationAnimator. After setDataItems it instead shows a
 * pie of the items' shares, each slice nudged outward, with a color legend to the right and
 * percentages on large slices. onMeasure sizes everything from the measured diameter and builds
 * the paints onDraw uses, so it must run before onDraw.
 */
package com.veltalix.raltatia.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.a.a.ac;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.activities.MainActivity;
import com.veltalix.raltatia.theme.ThemeSettings;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class CustPieChartView_alpha extends View {
	
	/**
	 * Input value for one network type; computeSlices fills percent with the item's share of the
	 * total and startPercent with the running share before it, both on a 0–100 scale.
	 */
	public static final class PieDataItem
	{
		public PieDataItem(float value, String networkType, String label)
		{
			this.value = value;
			this.networkType = networkType;
			this.label = label;
		}
	
		public float value, percent;
		public String networkType;
		String label;
		float startPercent;
	}
	
	/**
	 * Bounds and angles for one slice, fixed at construction: the rectangle spans inset to
	 * diameter minus inset using the view's diameter at that moment, and each percent becomes 3.6
	 * degrees, so 25% gives a 90 degree sweep.
	 */
	class PieChartSlice extends RectF
	{
		public PieChartSlice(PieDataItem item)
		{
			percent = item.percent;
			networkType = item.networkType;
			super.set(inset, inset, diameter - inset, diameter - inset);
			startAngle = item.startPercent * 3.6f;
			sweepAngle = percent * 3.6f;
		}
		
		int inset = 0;
		float startAngle;
		float sweepAngle;
		float percent;
		String networkType;
	}
	
	static String logTag = "CustPieChartView";
	
	private int diameter;
	private int height;
	private int width;
	private float padding = 35.0f * MainActivity.density;
	private float smallTextSize;
	private float labelTextSize;
	private float titleTextSize;

	private Bitmap pieBitmap;
	private RectF pieBounds;
	
	private Paint labelTextPaint;
	private Paint valueTextPaint;
	private Paint percentTextPaint;
	
	private Paint titlePaint;
	private Paint backgroundPaint;
	private Paint paint3G;
	private Paint paint4G;
	private Paint paint2G;
	private Paint unknownSlicePaint;
	private Paint clearPaint;
	
	/**
	 * Static, so every chart instance shares it; each onMeasure clears it and refills it with this
	 * view's paints in 2G, 3G, unknown, 4G order.
	 */
	private static List paintPool = new ArrayList();
	private PieChartSlice fullSlice;
	private PieChartSlice valueSlice;
	private Canvas pieCanvas;
	
	private boolean showPie = true;
	/**
	 * Share of the ring drawn in color in ring mode, as a 0–1 fraction; 0.01 gives a 3.6 degree
	 * arc.
	 */
	private float fraction = 0.01f;

	private List<PieDataItem> dataItems;

	private String primaryLabel = "";
	private String primaryValue = "";
	private String secondaryLabel = "";
	private String secondaryValue = "";

	private List<PieChartSlice> pieSlices;

	private boolean dirty = false;
	
	private RectF[] sliceBounds = new RectF[5];
	
	public CustPieChartView_alpha(Context context)
	{
		super(context);
	}
	
	public CustPieChartView_alpha(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	public CustPieChartView_alpha(Context context, int h, int w)
	{
		super(context);
	}

	public final void setDataItems(ArrayList items) {
		// Switches the view to slice mode; showPie is private and no code here sets it back to
		// true.
		showPie = false;
		dataItems = items;
		computeSlices();
	}

	/**
	 * Works in two passes: the first sums all values, the second turns each into a percent of that
	 * sum and a running start. Values 30 and 10 give a total of 40, so 75% starting at 0 and 25%
	 * starting at 75, i.e. slices over 0–270 and 270–360 degrees. The slice list is rebuilt from
	 * scratch on each call.
	 */
	private void computeSlices()
	{
		float total = 0f;
		for(PieDataItem item: dataItems)
		{
			total += item.value; 
		}
		float startPercent = 0;
		for(PieDataItem item: dataItems)
		{
			item.percent = 100*(item.value/total);
			item.startPercent = startPercent;
			startPercent += item.percent;
		}
		
		pieSlices = new ArrayList<PieChartSlice>();
		for(PieDataItem item: dataItems)
		{
			pieSlices.add(new PieChartSlice(item));
		}
	}

	/**
	 * Returns the percent of the first item whose type is 3G, ignoring case, or 0 if there is
	 * none; the value has meaning only after computeSlices has run.
	 */
	public float getTime3G()
	{
		for (PieDataItem item : dataItems) {
			if (item.networkType.equalsIgnoreCase("3G")) {
				return item.percent;
			}
		}
		return 0;
	}
	
	/**
	 * Same lookup as getTime3G, for the 4G item.
	 */
	public float getTime4G()
	{
		for (PieDataItem item : dataItems) {
			if (item.networkType.equalsIgnoreCase("4G")) {
				return item.percent;
			}
		}
		return 0;
	}
	
	public ac rotationAnimator;
	private boolean animate = true;
	int rotation;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// intrinsicHeight holds the width spec size and intrinsicWidth the height spec size; width
		// and height below are assigned to match.
		int intrinsicHeight = MeasureSpec.getSize(widthMeasureSpec);
		int intrinsicWidth = MeasureSpec.getSize(heightMeasureSpec);
		// A zero size in either direction keeps super's measurement and skips all setup, so no
		// paints or bitmap are built on that pass.
		if ((intrinsicHeight == 0) || (intrinsicWidth == 0))
			return;
		setMeasuredDimension(intrinsicHeight, intrinsicWidth);
		height = intrinsicWidth;
		width = intrinsicHeight;
		
		MainActivity.resources = this.getResources();
		// The chart is a square as wide as the shorter side minus 4 dp. At density 2, 400 by 300
		// px gives a diameter of 292, title and label text of 29.2 px and small text of about 24.3
		// px.
		diameter = Math.min(intrinsicHeight, intrinsicWidth) - ((int) (4 * MainActivity.density));
		titleTextSize = diameter / 10.0f;
		labelTextSize = diameter / 10.0f;
		smallTextSize = diameter / 12.0f;
		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setColor(0x00333333);
		// The copy keeps anti-aliasing, and its color is then set to opaque white, so the
		// transparent color above does not carry through.
		titlePaint = new Paint(titlePaint);
		titlePaint.setTextSize(titleTextSize);
		titlePaint.setColor(0xFFFFFFFF);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		
		Paint outline = new Paint(titlePaint);
		outline.setStyle(Paint.Style.STROKE);
		outline.setStrokeWidth(3);
		outline.setColor(0x892E435C);
		
		Paint ibuttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ibuttonPaint.setARGB(255, 255, 160, 160);
		
		Paint cbuttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		cbuttonPaint.setARGB(255, 160, 160, 160);
		
		labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if(ThemeSettings.isLightTheme())
			labelTextPaint.setARGB(255, 25, 25, 30);
		else
			labelTextPaint.setARGB(255, 220, 220, 255);
		labelTextPaint.setTextSize(labelTextSize);
		labelTextPaint.setTextAlign(Paint.Align.LEFT);
		valueTextPaint = new Paint(labelTextPaint);	
		valueTextPaint.setTextSize(titleTextSize);
		percentTextPaint = new Paint(labelTextPaint);
		percentTextPaint.setTextSize(smallTextSize);
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(0x889A9A9F);
		
		unknownSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unknownSlicePaint.setColor(0xFF9E0035);

		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paint3G = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint3G.setStyle(Paint.Style.FILL);
		paint3G.setColor(0xFF5FA7F2);
		paint4G = new Paint(paint3G);
		paint4G.setColor(MainActivity.resources.getColor(R.color.osm_darkerblue));
		paint2G = new Paint(paint4G);
		paint2G.setColor(0xFFC2E4FB);
		paintPool.clear();
		paintPool.add(paint2G);
		paintPool.add(paint3G);
		paintPool.add(unknownSlicePaint);
		paintPool.add(paint4G);
		
		// fullSlice covers 0 to 360 degrees over the whole diameter square. pieBounds is that
		// square shrunk by the 35 dp padding and later marks the centre that is cleared or
		// covered.
		PieDataItem fulladder = new PieDataItem(0, "", "");
		fulladder.percent = 100;
		fulladder.startPercent = 0;
		fullSlice = new PieChartSlice(fulladder);
		pieBounds = new RectF(padding, padding, diameter - padding, diameter - padding);

		
		// drawArc below passes its own start and sweep angles, so only this slice's bounds are
		// used.
		PieDataItem item = new PieDataItem(fraction, "", "");
		item.percent = fraction;
		valueSlice = new PieChartSlice(item);
		
		if(showPie)
		{
			// The bitmap is recreated whenever the measured diameter changes.
			if (pieBitmap == null || pieBitmap.getWidth() != diameter || pieBitmap.getHeight() != diameter)
			{
				if (pieBitmap != null)
					pieBitmap.recycle();
				pieBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
			}
			pieCanvas = new Canvas(pieBitmap);
			// Clears the bitmap first so arcs from an earlier size or fraction do not remain.
			pieCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			// The colored arc starts at 180 degrees and sweeps fraction*360. The grey arc starts 2
			// degrees after the colored arc ends and sweeps the rest minus 4, wrapped below 360.
			// For 0.01 it runs from 185.6 for 352.4 degrees. For 0.6 the sum 398 exceeds 360, so
			// it starts at 38 instead. A fraction of 0 draws a full grey circle.
			if (fraction > 0)
			{
				// Background arc leaves a 2 degree gap on each side of the value arc
				if (180 + (fraction * 360) + 2 > 360)
					pieCanvas.drawArc(fullSlice, (fraction * 360) - 180 + 2, 360 - fraction * 360 - 4, true, backgroundPaint);
				else
					pieCanvas.drawArc(fullSlice, 180 + (fraction * 360) + 2, 360 - fraction * 360 - 4, true, backgroundPaint);
				
				pieCanvas.drawArc(valueSlice, 180, fraction * 360, true, unknownSlicePaint);
			}
			else
				pieCanvas.drawArc(fullSlice, 0, 360, true, backgroundPaint);
		}
		
		for (int i = 0; i < 5; i++)
			sliceBounds[i] = new RectF();

        // Slices are rebuilt here because each PieChartSlice captures diameter when constructed,
        // and setDataItems may have run before the diameter was known.
        if (!showPie)
        	computeSlices();

		// Set up once per view, from a random start angle of 0 to 359 through one full turn beyond
		// it; later measures reuse it.
		if (animationStarted == false)
        {
            animationStarted = true;
            int angle = (new Random()).nextInt(360);
            rotationAnimator = ac.b(new int[] {angle + 0, angle + 360});
            rotationAnimator.c(1200L);
            rotationAnimator.g = 1;
            rotationAnimator.f = -1;
            rotationAnimator.a(new LinearInterpolator());
            rotationAnimator.a();
            rotationAnimator.a(new PieRotationListener(this));
        }
	}
	private boolean animationStarted = false;

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Null until the first onMeasure with a non-zero size, so attaching before that skips this
		// call.
		if (rotationAnimator != null)
			rotationAnimator.a();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (rotationAnimator != null)
			rotationAnimator.c();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
        // animate is private and not cleared anywhere here, so rotation comes from the animator's
        // current g() value cast to Integer.
        if (!animate)
        {
            rotationAnimator.c();
            rotation = 0;
        } else
        {
        	rotation = ((Integer)rotationAnimator.g()).intValue();
        }

		if(showPie)
		{
			// Clears the pieBounds circle inside the bitmap with a CLEAR xfermode, leaving a ring;
			// repeating it each frame leaves the result unchanged.
			pieCanvas.drawArc(pieBounds, 0, 360, true, clearPaint);
			// Prepare canvas
			// rotate the canvas
			canvas.save();
			// Rotates about the view centre, then shifts so the diameter square sits centred in
			// the view; the text drawn before restore turns with the ring.
			canvas.translate(width / 2.0f , height / 2.0f);
			canvas.rotate(rotation);
			canvas.translate(-width / 2.0f, -height / 2.0f);
			canvas.translate((width - diameter) / 2.0f , (height - diameter) / 2.0f);
			canvas.drawBitmap(pieBitmap, 0, 0, null);
			
			float valueSpacing = 3 * MainActivity.density;
			float primValuePixelWidth = valueTextPaint.measureText(primaryValue);
			float secValuePixelWidth = valueTextPaint.measureText(secondaryValue);
			// Label and value are centred as one run. With a 60 px label, a 40 px value, 6 px
			// spacing and a diameter of 292, the total is 106, so the label starts at 93 and the
			// value starts at 159 and ends at 199.
			float primTotalWidth = labelTextPaint.measureText(primaryLabel) + primValuePixelWidth + valueSpacing;
			// With a secondary label the two lines sit just above and below a divider across the
			// ring's inner width; without one, the primary line is centred vertically by half the
			// label size.
			if(!secondaryLabel.equals(""))
			{	
				float secTotalWidth = labelTextPaint.measureText(secondaryLabel) + secValuePixelWidth + valueSpacing;
				canvas.drawText(primaryLabel, (diameter - primTotalWidth) / 2.0f, diameter / 2.0f - valueSpacing, labelTextPaint);
				canvas.drawText(primaryValue, (primTotalWidth + diameter) / 2.0f - primValuePixelWidth, diameter / 2.0f - valueSpacing, valueTextPaint);
				
				canvas.drawLine(padding + valueSpacing, diameter / 2.0f, diameter - valueSpacing - padding, diameter / 2.0f, paint3G);
				
				canvas.drawText(secondaryLabel, (diameter - secTotalWidth) / 2.0f, diameter / 2.0f + labelTextSize, labelTextPaint);
				canvas.drawText(secondaryValue, (diameter + secTotalWidth) / 2.0f - secValuePixelWidth, diameter / 2.0f + labelTextSize, valueTextPaint);
			}
			else
			{
				canvas.drawText(primaryLabel, (diameter - primTotalWidth) / 2.0f, diameter / 2.0f + labelTextSize / 2.0f, labelTextPaint);
				canvas.drawText(primaryValue, (primTotalWidth + diameter) / 2.0f - primValuePixelWidth, diameter / 2.0f + labelTextSize / 2.0f, valueTextPaint);
			}
			
			canvas.restore();
		}
		else
		{
			// Nothing is drawn in slice mode until both data and slices exist.
			if((dataItems == null) || (pieSlices == null))
				return;
			canvas.save();
			// The pie sits 5 px from the left and centred vertically. The legend goes to its
			// right, one row per slice 20 dp apart, with a color dot at diameter plus 30 dp and
			// the type name at plus 50 dp.
			canvas.translate(5.0f, (height - diameter) / 2.0f);
			int index = 0;
			for (Iterator iterator = pieSlices.iterator(); iterator.hasNext();)
			{
				PieChartSlice slice = (PieChartSlice)iterator.next();
				Paint p;
				// Colors by type, ignoring case; "?" and any unlisted type share the unknown
				// color.
				if (slice.networkType.equalsIgnoreCase("?"))
					p = unknownSlicePaint;
				else if (slice.networkType.equalsIgnoreCase("2G"))
					p = paint2G;
				else if (slice.networkType.equalsIgnoreCase("3G"))
					p = paint3G;
				else if (slice.networkType.equalsIgnoreCase("4G"))
					p = paint4G;
				else
					p = unknownSlicePaint;

				float angle = (slice.sweepAngle / 2.0F) + slice.startAngle;
				
				canvas.drawText(slice.networkType, diameter + 50*MainActivity.density, 20 * MainActivity.density * (index + 1) + 8*MainActivity.density, labelTextPaint);
				
				canvas.drawOval(new RectF(diameter + 30*MainActivity.density, 20 * MainActivity.density * (index + 1), (diameter + 30*MainActivity.density + 11*MainActivity.density), 20 * MainActivity.density * (index + 1) + 11*MainActivity.density), p);

				// Offsets the slice 2 dp outward along its middle angle. cos(-a) equals cos a and
				// -sin(-a) equals sin a, which matches the canvas's clockwise angles, so a slice
				// centred on 90 degrees moves 2 dp straight down.
				float xo = (float) (2 * MainActivity.density * Math.cos(-angle * 3.1415916 / 180D));
				float yo = (float) (-2 * MainActivity.density * Math.sin(-angle * 3.1415916 / 180D));
				canvas.translate(xo, yo);
				canvas.drawArc(slice, slice.startAngle, slice.sweepAngle, true, p);
				// After each slice the filled white titlePaint circle over pieBounds is drawn
				// again, covering the centre so the pie reads as a ring.
				canvas.drawArc(pieBounds, 0, 360, true, titlePaint);
				canvas.translate(-xo, -yo);
				// A 40 degree sweep is about 11.1%. The label sits 36 dp from the centre along the
				// slice's middle, because the 2 dp offset is scaled by 18. The ## pattern prints
				// whole numbers, for example 74.6 as 75.
				if(slice.sweepAngle > 40) // add text on top of slice only if angle of slice is greater than 40
				{
					String pct = new DecimalFormat("##").format(slice.percent);
					canvas.drawText(pct+"%", diameter / 2.0f + (18 * xo), diameter/2.0f + (18 * yo) + 6*MainActivity.density, titlePaint);
				}
				canvas.drawRect(sliceBounds[index], p);
				index++;
			}

			canvas.restore();
		}
		super.onDraw(canvas);
		
	}
}
