package com.veltalix.raltatia.library;

/**
 * One hour of the signal history: the average in ASU (0..31), the time it was taken and how many
 * hours ago it lies (0 is the current hour).
 */
public class SignalSample {

	public final float value;
	public final long time;
	public final int hour;
	public final String label;

	public SignalSample(float value, long time, int hour, String label) {
		this.value = value;
		this.time = time;
		this.hour = hour;
		this.label = label;
	}
}
