/*
 * Draws a 24-slot bar chart of per-hour signal samples, hour 0 at the right and hour 23 at the
 * left, on a raw-value or a percentage scale with optional grid and axis labels. onMeasure and the
 * five-argument constructor call setDimensions, which derives the margin, scales and bar spacing
 * and recreates the bar rectangles and paints. setData stores the samples and baseline offset
 * without redrawing. onDraw positions each BarRect, draws the visible bars and refills hitRects,
 * which findBarAt searches. toggleDbmMode flips the scale and redraws.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.signal.SignalConverter;

import java.util.ArrayList;
import java.util.List;

public class CustHourBarGraph extends View {


	private Paint strokePaint, largeLabelPaint, axisPaint;
	private Paint labelPaint;
	private Paint gridPaint;
	private Paint lightPaint;
	private Paint barPaint;
	private Paint shadePaint;

	// constraints
	private float barSpacing;
	private float chartHeight = 130;
	private float chartWidth = 200;
	private float margin = 18;
	private int minValue = 0;
	private int maxValue = 0;
	private float dbmScale;
	private float asuScale;
	private float percentScale;
	private float signalOffset = 0;
	private List<SignalSample> dataSet;
	private boolean showLabels = false;
	private boolean dbmMode = false;
	private boolean showDayRange = true;
	private boolean usePadding = true;
	/**
	 * One reusable rectangle per hour index, repositioned on every draw.
	 */
	private BarRect[] barRects = new BarRect[24];
	/**
	 * Refilled by each onDraw in hour order with all 24 bars, hidden ones included.
	 */
	private List<BarRect> hitRects = new ArrayList<BarRect>();


	/**
	 * Builds only paints, with a bar stroke of 10; the scales and bar rectangles are set later by
	 * onMeasure.
	 */
	public CustHourBarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.showLabels = false;

		this.initPaints(10);
	}


	public CustHourBarGraph(Context cc, int wi, int hi, boolean label, boolean showDayRange) {
		super(cc);

		this.showLabels = label;
		this.showDayRange = showDayRange;
		this.setDimensions(wi, hi);

	}


	final public void toggleDbmMode() {
		this.dbmMode = !this.dbmMode;
		invalidate();
	}


	private void setDimensions(int w, int h) {

		// Example: with density 2, width 550 and padding on, margin is 50, chartWidth 450,
		// barSpacing 18 and each bar stroke 450 / 24 - 6 = 12.75.
		this.margin = (this.usePadding ? 25 * Main.density : 0);

		this.chartHeight = h - (2 * this.margin);
		this.chartWidth = w - (2 * this.margin);
		this.initPaints((this.chartWidth / 24f - 6));
		// Pixels per unit, so that 32 units fill the chart height in raw mode, 100 in percentage
		// mode and 40 for asuScale.
		this.dbmScale = this.chartHeight / 32f;
		this.percentScale = this.chartHeight / 100f;
		this.asuScale = this.chartHeight / 40f;
		// Dividing by 25 rather than 24 leaves one spare slot. Hour h spans chartWidth -
		// (h+2)*spacing to chartWidth - (h+1)*spacing, so hour 23 starts at x 0 and hour 0 ends
		// one spacing short of chartWidth.
		this.barSpacing = this.chartWidth / 25f;

		// Fresh rectangles on each measure, so a BarRect returned earlier by findBarAt is no
		// longer part of the chart after a re-measure.
		for (int c = 0; c < this.barRects.length; c++) {
			this.barRects[c] = new BarRect(c);
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		this.setMeasuredDimension(width, height);

		this.setDimensions(width, height);


		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	/**
	 * Returns the first rectangle from the last onDraw that contains the point, or null. It may be
	 * a hidden placeholder, and the visible flag tells the two kinds apart.
	 */
	public final BarRect findBarAt(float x1, float y1) {
		for (BarRect br : this.hitRects) {
			if (br.contains(x1, y1)) {
				return br;
			}
		}
		return null;
	}


	@Override
	protected void onDraw(Canvas canvas) {

		// Placeholder bars get their top at (32 - signalOffset) * dbmScale; with an offset of 0
		// that is chartHeight, a zero-height bar.
		float tempBaseLine = (32 - this.signalOffset);

		float bl = 32;

		canvas.translate(this.margin, this.margin);

		if (this.showLabels) {
			// The background is set inside onDraw, again on every labelled draw.
			this.setBackgroundResource(R.drawable.white_bg);
			// draw grid lines

			float val = this.dbmScale;
			// With bl 32 and chartHeight 320, dbmScale is 10 and the lines fall at y 240, 160 and
			// 80. These match the 25%, 50% and 75% labels because 8/32 is a quarter. Both scales
			// use a bl of 32 so the grid matches the bars.
			canvas.drawLine(0, (bl - 8) * val, this.chartWidth, (bl - 8) * val, gridPaint);
			canvas.drawLine(0, (bl - 16) * val, this.chartWidth, (bl - 16) * val, gridPaint);
			canvas.drawLine(0, (bl - 24) * val, this.chartWidth, (bl - 24) * val, gridPaint);


			// draw grid labels
			canvas.drawText((this.dbmMode ? "-49" : "100%"), this.chartWidth + (1 * Main.density), val * (bl - 32) - 2, labelPaint);
			canvas.drawText((this.dbmMode ? "dBm" : ""), this.chartWidth + (1 * Main.density), val * (bl - 32) + (10 * Main.density), labelPaint);
			canvas.drawText((this.dbmMode ? "-65" : "75%"), this.chartWidth + (1 * Main.density), val * (bl - 24) - 2, labelPaint);
			canvas.drawText((this.dbmMode ? "dBm" : ""), this.chartWidth + (1 * Main.density), val * (bl - 24) + (10 * Main.density), labelPaint);
			canvas.drawText((this.dbmMode ? "-81" : "50%"), this.chartWidth + (1 * Main.density), val * (bl - 16) - 2, labelPaint);
			canvas.drawText((this.dbmMode ? "dBm" : ""), this.chartWidth + (1 * Main.density), val * (bl - 16) + (10 * Main.density), labelPaint);
			canvas.drawText((this.dbmMode ? "-97" : "25%"), this.chartWidth + (1 * Main.density), val * (bl - 8) - 2, labelPaint);
			canvas.drawText((this.dbmMode ? "dBm" : ""), this.chartWidth + (1 * Main.density), val * (bl - 8) + (10 * Main.density), labelPaint);

			if (this.dbmMode) {
				// draw asu labels
				canvas.drawText("24asu", -15 * Main.density, val * (bl - 24) - 2, labelPaint);
				canvas.drawText("16asu", -15 * Main.density, val * (bl - 16) - 2, labelPaint);
				canvas.drawText("8asu", -15 * Main.density, val * (bl - 8) - 2, labelPaint);
			}
		}
		int dp = 0;

		// A null dataSet throws here and leaves dp at 0, so every hour falls through to a hidden
		// placeholder.
		try {
			dp = this.dataSet.size();
		}
		catch (Exception e) {
		}
		this.hitRects.clear();
		for (int i = 0; i < this.barRects.length; i++) {
			boolean b = false;
			BarRect barRect;
			//go over data
			for (int x = 0; x < dp; x++) {
				if (this.dataSet.get(x).hour == i) { // bar has data
					barRect = this.barRects[i];
					barRect.visible = true;
					if (this.dbmMode) {
						// Raw mode puts a value of 32 at the top edge and 0 at the baseline; with
						// dbmScale 10, a value of 20 gives a top at (32 - 20) * 10 = 120.
						barRect.set(this.chartWidth - ((this.dataSet.get(x).hour + 2) * this.barSpacing), (32 - (this.dataSet.get(x).value)) * this.dbmScale, this.chartWidth - ((this.dataSet.get(x).hour + 1) * this.barSpacing), this.chartHeight);
						// The bar is a thick line on the rectangle's right edge; its width comes
						// from the stroke set in setDimensions.
						canvas.drawLine(0 + this.chartWidth - ((this.dataSet.get(x).hour + 1) * this.barSpacing), (32 - this.dataSet.get(x).value) * this.dbmScale, 0 + (this.chartWidth - (this.dataSet.get(x).hour + 1) * this.barSpacing), this.chartHeight, barPaint);
					} else { // percentage mode
						// Percentage mode truncates the value to int, converts it with
						// SignalConverter.asuToPercent and maps 100 percent to the top edge.
						barRect.set(this.chartWidth - ((this.dataSet.get(x).hour + 2) * this.barSpacing), (100 - (SignalConverter.asuToPercent((int) this.dataSet.get(x).value))) * this.percentScale, this.chartWidth - ((this.dataSet.get(x).hour + 1) * this.barSpacing), this.chartHeight);
						canvas.drawLine(0 + this.chartWidth - ((this.dataSet.get(x).hour + 1) * this.barSpacing), (100 - SignalConverter.asuToPercent((int) this.dataSet.get(x).value)) * this.percentScale, 0 + (this.chartWidth - (this.dataSet.get(x).hour + 1) * this.barSpacing), this.chartHeight, barPaint);

					}
					hitRects.add(barRect);
					b = true;
					break;
				}
			}
			if (!b) {
				// no data for this hour: keep a hidden placeholder bar
				barRect = this.barRects[i];
				barRect.visible = false;
				barRect.set(this.chartWidth - ((i + 2) * this.barSpacing), (this.dbmScale * (tempBaseLine)), this.chartWidth - ((i + 1) * this.barSpacing), this.chartHeight);

				hitRects.add(barRect);
			}

		}

		canvas.drawLine(0, this.chartHeight, this.chartWidth + this.barSpacing, this.chartHeight, axisPaint); // bottom line
		// The vertical axis sits a third of a spacing left of chartWidth, and both axes run one
		// spacing past the chart area.
		canvas.drawLine(this.chartWidth - this.barSpacing / 3, 0, this.chartWidth - (this.barSpacing / 3), this.chartHeight + this.barSpacing, axisPaint); // vertical axis

		// Centres the title across chartWidth at a baseline of 2 * spacing - margin, which is
		// negative, and so inside the top margin, when the margin exceeds twice the spacing.
		canvas.drawText(Main.appResources.getString(R.string.historic_values), ((this.chartWidth - this.largeLabelPaint.measureText(Main.appResources.getString(R.string.historic_values))) / 2), (this.barSpacing * 2) - this.margin, this.largeLabelPaint);


		String ost = Main.appResources.getString(this.showDayRange ? R.string.one_day_ago : R.string.one_month_ago);
		int q = 3;
		// The range label starts at the left edge and the "now" label ends two spacings short of
		// chartWidth, both 3 pixels below the end of the vertical axis.
		canvas.drawText(ost, 0, q + (this.chartHeight + this.barSpacing), this.labelPaint);
		float ox = this.labelPaint.measureText(Main.appResources.getString(R.string.now));
		canvas.drawText(Main.appResources.getString(R.string.now), this.chartWidth - ox - (2 * this.barSpacing) + 0, q + (this.chartHeight + this.barSpacing), this.labelPaint);

		super.onDraw(canvas);
	}


	/**
	 * Stores the list reference and offset without invalidating, so they appear on the next draw.
	 */
	final public void setData(final List<SignalSample> ds, float bqh) {
		this.dataSet = ds;
		this.signalOffset = bqh;
	}


	/**
	 * The other paints copy strokePaint or each other, inheriting anti-aliasing and stroke before
	 * their own overrides.
	 */
	private void initPaints(float barStrokeWidth) {

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(barStrokeWidth);
		strokePaint.setColor(Main.appResources.getColor(R.color.white));

		lightPaint = new Paint(this.strokePaint);
		lightPaint.setColor(Main.appResources.getColor(R.color.osm_lightgrey));

		axisPaint = new Paint(lightPaint);

		axisPaint.setStrokeWidth(3f);
		axisPaint.setColor(Main.appResources.getColor(R.color.black));

		gridPaint = new Paint(axisPaint);
		gridPaint.setStrokeWidth(1f);
		gridPaint.setColor(Main.appResources.getColor(R.color.osm_darkergrey_trans));

		labelPaint = new Paint(axisPaint);
		labelPaint.setStrokeWidth(0);
		// Label text scales with Main.density; largeLabelPaint copies this paint and only enlarges
		// the text.
		labelPaint.setTextSize(10 * Main.density);
		labelPaint.setSubpixelText(true);
		labelPaint.setColor(Main.appResources.getColor(R.color.black));

		largeLabelPaint = new Paint(labelPaint);
		largeLabelPaint.setTextSize(18 * Main.density);

		// Keeps the bar stroke width from strokePaint, which makes each drawLine in onDraw a
		// column-wide bar.
		barPaint = new Paint(this.strokePaint);
		barPaint.setColor(Main.appResources.getColor(R.color.osm_darkerblue));


		shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadePaint.setShader(new RadialGradient(8.0f, 8.0f, 10, 0x77ffffff, 0x7705379b, Shader.TileMode.CLAMP));

	}


}
