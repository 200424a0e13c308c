/*
 * Draws a vector image from a gzip-compressed raw resource, scaled uniformly to fit inside the
 * view minus its padding and anchored at the top-left padding corner. The resource id and padding
 * come from styled attributes. layoutSvg loads and measures the image from onMeasure, the sized
 * constructor or onDraw, and marks the layout done only once it sees a positive width. Until then
 * onDraw only retries the layout and draws nothing. On a dark theme an extra pass paints over the
 * image through an AvoidXfermode.
 */
package com.veltalix.raltatia.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.AvoidXfermode;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.theme.ThemeSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class CustSVGView extends View
{
	private Picture picture;
	private float svgLeft;
	private float svgTop;
	private float scale;
	private float paddingLeft;
	private float paddingRight;
	private float paddingTop;
	private float paddingBottom;
	private Paint debugPaint;
	private int width;
	private int height;
	private int svgResId;
	/**
	 * Set once layout succeeds with a positive width; after that layoutSvg keeps the first picture
	 * and scale even if the view is resized.
	 */
	private boolean sized = false;
	private final List attachedViews = new ArrayList();

	public CustSVGView(Context context)
	{
		super(context);
	}

	public CustSVGView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	public CustSVGView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		readAttributes(attrs);
	}
	
	public CustSVGView(Context context, int width, int height, boolean small)
	{
		super(context);
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(width, height);
	    this.setLayoutParams(layout);
	   	layoutSvg(width, height);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		this.setMeasuredDimension(parentWidth, parentHeight);
		
	    layoutSvg(parentWidth, parentHeight);
	
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void readAttributes(AttributeSet attrs)
	{
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustSVGView);

		svgResId = typedArray.getResourceId(0, 0);

		// Per-side values are read as plain integers, while index 5 is read as a dimension; a
		// positive index-5 value replaces all four sides, so 8 makes every padding 8.
		paddingLeft = typedArray.getInt(1, 0);
		paddingRight = typedArray.getInt(3, 0);
		paddingTop = typedArray.getInt(2, 0);
		paddingBottom = typedArray.getInt(4, 0);
		float paddingAll = typedArray.getDimension(5, 0);
		typedArray.recycle();

		if (paddingAll > 0.0f)
		{
			paddingBottom = paddingAll;
			paddingTop = paddingAll;
			paddingRight = paddingAll;
			paddingLeft = paddingAll;
		}
		
	}

	private void layoutSvg(int width, int height)
	{
		this.width = width;
		this.height = height;

		if (!sized)
		{
			// Ensure software rendering
			try
			{
				// Calls setLayerType(1, null), the software layer type, through reflection; any
				// failure, including the method not existing, is ignored and drawing goes on with
				// the default layer.
				View.class.getMethod("setLayerType", new Class[] {int.class, Paint.class}).invoke(this, new Object[] {Integer.valueOf(1), null});
			} catch (Exception e)
			{
			}

			SVG svg = loadSvg(svgResId);
			// A missing or unreadable image leaves sized false, so later onDraw calls retry the
			// load.
			if (svg == null)
				return;
			RectF bounds = svg.getLimits();
			picture = svg.getPicture();
			svgLeft = bounds.left;
			svgTop = bounds.top;
			float svgWidth = bounds.width();
			float svgHeight = bounds.height();

			// The scale is the smaller of the two fits, so the whole image shows without
			// distortion. A 200 by 100 view with 10 padding on each side and a 50 by 50 image
			// gives 3.6 and 1.6, so 1.6.
			float widthScale = (this.width - (paddingLeft + paddingRight)) / svgWidth;
			float heightScale = (this.height - (paddingTop + paddingBottom)) / svgHeight;

			scale = Math.min(widthScale, heightScale);

			debugPaint = new Paint();
			debugPaint.setARGB(150, 255, 0, 0);
			debugPaint.setStrokeWidth(10);
			debugPaint.setStyle(Paint.Style.STROKE);
			if (this.width > 0)
				sized = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(!sized)
			layoutSvg(getWidth(), getHeight());
		else
		{
			canvas.save();			
			// Canvas transforms apply to drawing in reverse call order, so the image's own
			// top-left limit is first moved to the origin, then scaled, then placed at the padding
			// corner.
			canvas.translate(paddingLeft, paddingTop);
			canvas.scale(scale, scale);
			canvas.translate(-svgLeft, -svgTop);
			picture.draw(canvas);
			
			// Only on a dark theme, a fully transparent black is painted over the whole canvas,
			// limited by AvoidXfermode in TARGET mode to pixels within tolerance 150 of white.
			if(!ThemeSettings.isLightTheme())
			{
				Paint mPaint = new Paint();
				AvoidXfermode avoid = new AvoidXfermode(Color.WHITE, 150, AvoidXfermode.Mode.TARGET);
				mPaint.setXfermode(avoid);
				mPaint.setColor(Color.BLACK);
				mPaint.setAlpha(0);
				canvas.drawPaint(mPaint);
			}
			
			canvas.restore();
			
			super.onDraw(canvas);
		}
	}


	private SVG loadSvg(int svgId)
	{
		SVG ret = null;
		GZIPInputStream is;
		try
		{
			is = new GZIPInputStream(getResources().openRawResource(svgId));
		} catch (Resources.NotFoundException e)
		{
			return ret;
		} catch (IOException e)
		{
			return ret;
		}
		// Parsing runs only if the stream opened; a missing resource or an unreadable gzip header
		// returns null earlier, and a failure on close is printed while the parsed image is still
		// returned.
		ret = SVGParser.getSVGFromInputStream(is, 0, 0);
		try
		{
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
}
