package com.veltalix.raltatia.library;

import java.util.Locale;

/**
 * Speeds and data amounts as the tabs show them.
 */
public final class FormatUtil {

	private FormatUtil() {
	}

	/**
	 * A speed in kbit/s: "-" when none was measured (a negative value), "850 kbps" below
	 * 1000 kbit/s, "12.3 Mbps" from there on.
	 */
	public static String formatSpeed(long kbps) {
		if (kbps < 0)
			return "-";
		if (kbps < 1000)
			return kbps + " kbps";
		return String.format(Locale.US, "%.1f Mbps", kbps / 1000f);
	}

	/**
	 * A speed in kbit/s as number and unit: {"-1", ""} when none was measured, {"850", "kbps"}
	 * below 1000 kbit/s, else Mbit/s, {"12.3", "Mbps"} with decimals, {"12", "Mbps"} without.
	 */
	public static String[] formatSpeed(int kbps, boolean decimals) {
		if (kbps < 0)
			return new String[] { "-1", "" };
		if (kbps < 1000)
			return new String[] { String.valueOf(kbps), "kbps" };
		return new String[] { String.format(Locale.US, decimals ? "%.1f" : "%.0f", kbps / 1000f), "Mbps" };
	}

	/**
	 * A number of bytes: "512 KB" below a megabyte, "1.5 MB" below a gigabyte, then "2.10 GB".
	 */
	public static String formatData(long bytes) {
		if (bytes < 1024L * 1024L)
			return (bytes / 1024L) + " KB";
		if (bytes < 1024L * 1024L * 1024L)
			return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
		return String.format(Locale.US, "%.2f GB", bytes / (1024f * 1024f * 1024f));
	}
}
