package com.veltalix.raltatia.library;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of day as the screens show them: hours, minutes and seconds on the 24-hour clock.
 */
public final class TimeFormat {

	private TimeFormat() {
	}

	public static String format(Date time) {
		return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(time);
	}

	public static String format(long time) {
		return format(new Date(time));
	}

	/** Date and time for a file name, as "2024_05_31_T14_03_09". */
	public static String formatForFile(Date time) {
		return new SimpleDateFormat("yyyy_MM_dd_'T'HH_mm_ss", Locale.getDefault()).format(time);
	}

	/** Date and time, as "2024/05/31 14:03:09". */
	public static String formatDateTime(long time) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
	}
}
