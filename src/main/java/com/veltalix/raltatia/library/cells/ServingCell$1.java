package com.veltalix.raltatia.library.cells;

import sdk.core.shared.base.api.network.NetworkGeneration;

/**
 * The switch table the map screen reads the serving cell's id labels by, indexed by a
 * NetworkGeneration's ordinal: 1 and 4 to 5 are "CID / LAC", 2 and 3 "BSID / NID / SID", 6
 * "CI / TAC / PCI"; 0 (no service) has no label.
 */
public final class ServingCell$1 {

	public static final int[] a = new int[NetworkGeneration.values().length];

	static {
		a[NetworkGeneration.UNKNOWN.ordinal()] = 1;
		a[NetworkGeneration.TWO_G.ordinal()] = 4;
		a[NetworkGeneration.THREE_G.ordinal()] = 5;
		a[NetworkGeneration.THREE_POINT5_G.ordinal()] = 5;
		a[NetworkGeneration.FOUR_G.ordinal()] = 6;
	}

	private ServingCell$1() {
	}
}
