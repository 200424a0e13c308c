package com.veltalix.raltatia.library;

/**
 * One wedge of a CustPieChartView. percent and offset (the running sum of the percents before it)
 * are filled in by the chart from the values of all slices.
 */
public class PieSlice {

	public float value;
	public float percent;
	public float offset;
	public String label;
	public String detail;

	public PieSlice(float value, String label, String detail) {
		this.value = value;
		this.label = label;
		this.detail = detail;
	}
}
