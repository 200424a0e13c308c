package com.veltalix.raltatia.library;

import android.graphics.RectF;

/**
 * The area of one hour's bar in a CustHourBarGraph, for hit tests. visible is false while the
 * hour has no sample.
 */
public class BarRect extends RectF {

	public final int hour;
	public boolean visible = true;

	public BarRect(int hour) {
		this.hour = hour;
	}
}
