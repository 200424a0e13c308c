package com.veltalix.raltatia.library;

/**
 * A CDMA phone's signal in the screens' terms: the four levels Android gives a CDMA dBm reading
 * (-75, -85, -95 and -100 dBm and above), as arcs and as a percent in quarters.
 */
public final class CdmaSignalConverter {

	private CdmaSignalConverter() {
	}

	/** Arcs, 0 to 4, of a reading in dBm. */
	public static int toBarCount(float dbm) {
		return dbm >= -75 ? 4 : dbm >= -85 ? 3 : dbm >= -95 ? 2 : dbm >= -100 ? 1 : 0;
	}

	/** The percent of an ASU value on the GSM scale (dBm = 2 ASU - 113), as text. */
	public static String toPercentText(int asu) {
		return String.valueOf(toBarCount(2 * asu - 113) * 25);
	}
}
