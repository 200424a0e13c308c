package com.veltalix.raltatia.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.veltalix.raltatia.R;

import java.text.DecimalFormat;

/**
 * Draws the live graph's samples (Tab_Graph's lists): the signal in dBm over the elapsed time, one
 * colour per network type. As a key it lists the network types in their colours with the last
 * value, and with Tab_Graph.detailState their average, minimum and maximum. A compact graph (the
 * Stats tab's) leaves out the scale and says how to open the live graph while it has no samples.
 */
public class LineGraphView extends View {

	/** The dBm range shown, bottom to top. */
	static final float MIN_DBM = -121, MAX_DBM = -49;
	private static final int[] COLOURS = { 0xff05379b, 0xff9e0035, 0xff2e7d32, 0xffef6c00, 0xff6a1b9a };

	private final boolean keyMode, compact;
	private final Paint linePaint, gridPaint, textPaint;

	/**
	 * live: the running sampler feeds it, and Tab_Graph redraws it after each sample. The graph
	 * fills its view and the key spans its width, as tall as its lines; width and height are
	 * not taken as a fixed size.
	 */
	public LineGraphView(Context context, int width, int height, boolean keyMode, boolean live, boolean compact) {
		super(context);
		this.keyMode = keyMode;
		this.compact = compact;
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				keyMode ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT));
		float density = context.getResources().getDisplayMetrics().density;
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeWidth(2 * density);
		gridPaint = new Paint();
		gridPaint.setColor(Color.LTGRAY);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(12 * density);
	}

	/** The key is one line per network type (at least one) tall. */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		if (keyMode)
			setMeasuredDimension(getMeasuredWidth(), resolveSize((int) Math.ceil(textPaint.getTextSize() * 1.6f
					* Math.max(1, Tab_Graph.hashList.size()) + textPaint.descent()), heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (Tab_Graph.timeList) {
			if (keyMode)
				drawKey(canvas);
			else
				drawLines(canvas);
		}
		super.onDraw(canvas);
	}

	private void drawKey(Canvas canvas) {
		DecimalFormat df = new DecimalFormat("#");
		float line = textPaint.getTextSize() * 1.6f;
		for (int i = 0; i < Tab_Graph.hashList.size(); i++) {
			Object key = Tab_Graph.hashList.get(i);
			float y = line * (i + 1);
			linePaint.setColor(COLOURS[i % COLOURS.length]);
			canvas.drawRect(0, y - textPaint.getTextSize(), textPaint.getTextSize(), y, linePaint);
			String text = key + "  " + df.format(Tab_Graph.valueMap.get(key)) + " dBm";
			if (Tab_Graph.detailState) {
				float average = (Float) Tab_Graph.sumMap.get(key) / (Integer) Tab_Graph.countMap.get(key);
				text += "  " + getResources().getString(R.string.average) + " " + df.format(average)
						+ "  " + getResources().getString(R.string.minimum) + " " + df.format(Tab_Graph.minMap.get(key))
						+ "  " + getResources().getString(R.string.maximum) + " " + df.format(Tab_Graph.maxMap.get(key));
			}
			canvas.drawText(text, textPaint.getTextSize() * 1.5f, y, textPaint);
		}
	}

	private void drawLines(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		int n = Tab_Graph.timeList.size();
		if (!compact) {
			// Grid lines every 16 dBm, labelled at the left.
			for (float dbm = MIN_DBM + 8; dbm < MAX_DBM; dbm += 16) {
				float y = yOf(dbm, h);
				canvas.drawLine(0, y, w, y, gridPaint);
				canvas.drawText((int) dbm + " dBm", 2, y - 2, textPaint);
			}
		} else if (n == 0) {
			String hint = getResources().getString(R.string.graph_hint);
			canvas.drawText(hint, (w - textPaint.measureText(hint)) / 2, h / 2, textPaint);
			return;
		}
		if (n == 0)
			return;
		// The window is the time scale the labels show; samples past it widen it.
		float window = Math.max(Tab_Graph.counterScaling * 60000f, (Long) Tab_Graph.timeList.get(n - 1));
		for (int i = 1; i < n; i++) {
			linePaint.setColor(COLOURS[Tab_Graph.hashList.indexOf(Tab_Graph.signalList.get(i)) % COLOURS.length]);
			canvas.drawLine(w * (Long) Tab_Graph.timeList.get(i - 1) / window, yOf((Float) Tab_Graph.valueList.get(i - 1), h),
					w * (Long) Tab_Graph.timeList.get(i) / window, yOf((Float) Tab_Graph.valueList.get(i), h), linePaint);
		}
	}

	private static float yOf(float dbm, float height) {
		float clamped = Math.max(MIN_DBM, Math.min(MAX_DBM, dbm));
		return height * (MAX_DBM - clamped) / (MAX_DBM - MIN_DBM);
	}
}
