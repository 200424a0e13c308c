package com.veltalix.raltatia.library.cell;

/**
 * Cell readings as the detail screens show them.
 */
public final class CellUtils {

	private CellUtils() {
	}

	/** A GSM/UMTS ASU (0..31) in dBm; 99 (unknown) stays as it is. */
	public static int asuToDbm(int asu) {
		return asu == 99 ? asu : 2 * asu - 113;
	}

	/**
	 * A cell id: UMTS ids above 65535 carry the radio network controller in their upper 16 bits
	 * and are shown as "RNC-CID"; -1 and Integer.MAX_VALUE (unknown) as "-".
	 */
	public static String formatCellId(int cid) {
		if (cid == -1 || cid == Integer.MAX_VALUE)
			return "-";
		if (cid > 0xFFFF)
			return (cid >> 16) + "-" + (cid & 0xFFFF);
		return String.valueOf(cid);
	}
}
