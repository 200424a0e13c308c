/*
 * Draws a circular dial with rotating needle pictures loaded from SVG resources. It has a speed
 * layout (dial picture, text label, a main needle and a faded target needle) and a signal layout
 * (needle only). The four-argument constructor and onMeasure both call setSize, which picks the
 * dial size and calls initialize to build paints, parse the SVGs and compute scales. onDraw draws
 * nothing until initialize has set ready. setRotation, setTargetAngle, setLabel and setShowNeedle
 * change what the next onDraw shows, and only the last two request a redraw themselves.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.Styleable;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class CustCompassView extends View {

	private Paint ring;
	private Picture arrowPicture;
	private Picture fadedArrowPicture;
	private Picture dialPicture;
	/**
	 * Needle angle in degrees, passed to Canvas.rotate around the dial centre.
	 */
	private float rotation = -270;
	/**
	 * Angle of the faded target needle; any value not above zero, this default included, hides it.
	 */
	private float targetAngle = -1;
	private float arrowLeft;
	private float arrowTop;
	private float arrowWidth;
	private float arrowHeight;
	private float dialLeft;
	private float dialTop;
	private float dialWidth;
	private float dialHeight;
	private float dialScale;
	private float arrowScale;
	private Point cent;
	private int radius;
	private int size;
	private String label = "";
	private boolean ready = false;
	private boolean laidOut = false;
	private Paint textPaint;
	private Paint shadePaint;
	private Paint rimPaint;
	private Path path = null;
	private Paint glowPaint;
	private boolean showNeedle = true;
	/**
	 * Selects the signal layout: a square dial taken from the smaller side, no dial picture or
	 * label, and needles turned an extra 180 degrees.
	 */
	private boolean signalMode;
	private Paint outlinePaint;
	private Paint boldPaint;
	private Paint fillPaint;
	private int dialSize;

	private Paint labelPaint;


	public CustCompassView(Context cc) {
		super(cc);
	}


	/**
	 * Sets layout params to the given pixel size and builds everything at once through setSize,
	 * before any measure pass.
	 */
	public CustCompassView(Context cc, int wi, int hi, boolean rr) {
		super(cc);
		this.signalMode = rr;

		this.setLayoutParams(new ViewGroup.LayoutParams(wi, hi));

		setSize(wi, hi);



	}


	public CustCompassView(Context cc, AttributeSet attrs) {
		super(cc, attrs);
		readAttributes(attrs);
	}


	public CustCompassView(Context cc, AttributeSet as, int i) {
		super(cc, as, i);
		readAttributes(as);

	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(width, height);
		setSize(width, height);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}


	/**
	 * Reads the first entry of Styleable.attrs as the signal-mode flag, defaulting to false;
	 * initialize picks its resources by this flag.
	 */
	private void readAttributes(AttributeSet as) {
		TypedArray disp = getContext().obtainStyledAttributes(as, Styleable.attrs);
		signalMode = disp.getBoolean(0, false);
		disp.recycle();
	}


	private void setSize(int w, int h) {


		// Example: at 400 by 300 pixels the signal layout uses 300, while the speed layout uses
		// the full 400 width whatever the height.
		if (this.signalMode) {
			dialSize = Math.min(w, h);
		} else {
			dialSize = w;
		}

		// Once ready is set, later size changes do not rebuild anything; refresh re-runs
		// initialize.
		if (!this.ready) {
			this.initialize();
		}

	}


	@Override
	public void setRotation(float rot) {
		this.rotation = rot;
	}


	final public void setTargetAngle(float a) {
		this.targetAngle = a;
	}


	final public void setLabel(String s) {
		this.label = s;
		this.invalidate();
	}


	@Override
	protected void onDraw(Canvas canvas) {


		if (ready) {


			if (!this.signalMode) {
				// draw speedo content
				canvas.save();
				canvas.scale(dialScale, dialScale);
				canvas.translate(-dialLeft, -dialTop);
				dialPicture.draw(canvas);
				canvas.restore();
				// This translation is never restored, so besides raising the label it also shifts
				// the needles drawn below by 30 pixels.
				canvas.translate(0, -30);
				// Centres the label horizontally by subtracting half its measured width from the
				// radius; its baseline sits at size divided by 2.5.
				canvas.drawText(label, this.radius - (textPaint.measureText(label)) / 2, this.size / 2.5f, this.textPaint);
			}

			//prepare for drawing speed results
			canvas.translate((radius - radius * arrowScale), (radius - radius * arrowScale));
			canvas.scale(arrowScale, arrowScale);

			if (this.showNeedle) {

				// fadedArrowPicture is loaded only in the speed layout, so the target needle never
				// appears in signal mode.
				if (targetAngle > 0 && fadedArrowPicture != null) {
					//draw target
					canvas.save();
					canvas.rotate(targetAngle + (this.signalMode ? 180 : 0), cent.x, cent.y);
					// Moves the picture so the middle of its SVG bounds sits on the point it was
					// just rotated around.
					canvas.translate(-arrowLeft + radius - arrowWidth / 2, -arrowTop + radius - arrowHeight / 2);
					fadedArrowPicture.draw(canvas);
					canvas.restore();

				}

				//draw arrow
				canvas.save();
				canvas.rotate(rotation + (this.signalMode ? 180 : 0), cent.x, cent.y);
				canvas.translate(-arrowLeft + radius - arrowWidth / 2, -arrowTop + radius - arrowHeight / 2);
				arrowPicture.draw(canvas);
				canvas.restore();

			}

			super.onDraw(canvas);
		}

	}


	final public void setShowNeedle(boolean s) {
		this.showNeedle = s;
		this.invalidate();
	}


	final public void refresh() {
		this.initialize();
		this.invalidate();
	}


	/**
	 * Rebuilds all paints and pictures from dialSize and signalMode and computes the scales that
	 * onDraw uses.
	 */
	private void initialize() {
		// switch to a software layer where setLayerType is available
		try {
			// Requests a software layer (type 1) by reflection where View.setLayerType exists; any
			// exception, such as the method being absent, is ignored.
			View.class.getMethod("setLayerType", new Class[]{Integer.TYPE, Paint.class}).invoke(this, new Object[]{1, null});
		}
		catch (Exception e) {
		}

		// ready tests the size left by the previous call, because size is updated only on the next
		// line. The first call sees 0 and leaves ready false, and a later setSize sets it once the
		// dial exceeds 10 pixels.
		if (size > 10) {
			this.ready = true;
		}
		this.size = dialSize;

		radius = dialSize / 2;
		this.cent = new Point();
		cent.x = radius;
		cent.y = radius;

		boldPaint = new Paint();
		boldPaint.setARGB(255, 255, 255, 255);
		boldPaint.setAntiAlias(true);
		boldPaint.setFakeBoldText(true);
		fillPaint = new Paint();
		fillPaint.setARGB(255, 255, 255, 255);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setDither(true);
		fillPaint.setAntiAlias(true);
		fillPaint.setStrokeCap(Paint.Cap.ROUND);

		// TEXT
		textPaint = new Paint();
		textPaint.setARGB(255, 200, 200, 200);
		textPaint.setAntiAlias(true);
		textPaint.setFakeBoldText(false);
		// Text size follows Main.density, so a density of 2 gives 60-pixel text.
		textPaint.setTextSize((int) (30 * Main.density));


		ring = new Paint();
		ring.setColor(0x892e435c);
		ring.setAntiAlias(true);
		ring.setFakeBoldText(true);

		outlinePaint = new Paint();
		outlinePaint.setARGB(255, 0, 0, 0);

		outlinePaint.setColor(0x892e435c);
		outlinePaint.setAntiAlias(true);
		outlinePaint.setFakeBoldText(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(3f);

		labelPaint = new Paint();
		labelPaint.setARGB(255, 240, 240, 240);
		labelPaint.setAntiAlias(true);
		labelPaint.setFakeBoldText(true);
		labelPaint.setTextSize((int) 25f);

		shadePaint = new Paint();
		shadePaint.setAntiAlias(true);
		shadePaint.setFakeBoldText(true);

		shadePaint.setShader(new RadialGradient(8.0f, 8.0f, dialSize, 0xff000000, 0xffb1bbc7, Shader.TileMode.CLAMP));

		glowPaint = new Paint();
		glowPaint.setShader(new RadialGradient(8.0f, 8.0f, dialSize, 0xff505050, 0xffffffff, Shader.TileMode.CLAMP));

		glowPaint.setAntiAlias(true);
		glowPaint.setFakeBoldText(true);


		rimPaint = new Paint();
		rimPaint.setShader(new RadialGradient(8.0f, 8.0f, dialSize, 0xaa999999, 0xaaffffff, Shader.TileMode.CLAMP));
		rimPaint.setAntiAlias(true);
		rimPaint.setFakeBoldText(true);

		SVG svg;
		// Main.useAndroidArrow replaces the needle in both layouts with one shared SVG.
		if (Main.useAndroidArrow) {
			svg = SVGParser.getSVGFromResource(getResources(), R.raw.android1);
		} else {
			svg = SVGParser.getSVGFromResource(getResources(), this.signalMode ? R.raw.signal_arrow : R.raw.speed_arrow);
		}
		RectF r = svg.getLimits();
		arrowPicture = svg.getPicture();
		arrowLeft = r.left;
		arrowTop = r.top;
		arrowWidth = r.width();
		// The speed layout takes the needle height from the Picture rather than from the SVG
		// bounds.
		arrowHeight = (this.signalMode ? r.height() : arrowPicture.getHeight());

		if (!this.signalMode) {
			svg = SVGParser.getSVGFromResource(getResources(), R.raw.speed_arrow_faded);
			fadedArrowPicture = svg.getPicture();
		}


		// scale arrow
		if (this.signalMode) {
			// Fits the needle inside the dial; size equals dialSize here. For dialSize 300, a 100
			// by 400 needle gives min(3, 0.75) = 0.75.
			arrowScale = Math.min(dialSize / arrowWidth, (size) / (arrowHeight));
		} else {
			// Adds 60 units to each side before fitting, which leaves room around the needle:
			// dialSize 300 with a 90 by 240 needle gives min(2, 1) = 1.
			arrowScale = Math.min(dialSize / (arrowWidth + 60), dialSize / (arrowHeight + 60));
		}

		if (!this.signalMode) {


			GZIPInputStream ddata; // SVG

			try {
				// The dial SVG is stored gzip-compressed; if it cannot be opened, initialization
				// stops here without setting the dial picture or scale.
				ddata = new GZIPInputStream(getResources().openRawResource(R.raw.speed_dialgzip));
			}
			catch (Resources.NotFoundException ex) {
				ex.printStackTrace();
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
				return;
			}

			SVG svg2 = SVGParser.getSVGFromInputStream(ddata, 0, 0);

			r = svg2.getLimits();
			dialPicture = svg2.getPicture();
			dialLeft = r.left;
			dialTop = r.top;
			dialWidth = r.width();
			dialHeight = r.height();

			// scale dial
			dialScale = Math.min(dialSize / dialWidth, (size) / (dialHeight));

		}

	}

}
