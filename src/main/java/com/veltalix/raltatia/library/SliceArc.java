package com.veltalix.raltatia.library;

import android.graphics.RectF;

/**
 * The oval of a pie chart (its diameter-sized square) with the angles of one slice: the slice
 * starts at the chart's current angle plus its offset and sweeps its percent of 360 degrees.
 */
class SliceArc extends RectF {

	final float startAngle;
	final float sweepAngle;
	final String label;

	SliceArc(CustPieChartView chart, PieSlice slice) {
		super(0, 0, chart.diameter, chart.diameter);
		startAngle = chart.currentAngle + slice.offset * 3.6f;
		sweepAngle = slice.percent * 3.6f;
		label = slice.label;
	}
}
