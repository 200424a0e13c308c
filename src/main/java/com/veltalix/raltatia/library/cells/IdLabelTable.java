package com.veltalix.raltatia.library.cells;

import sdk.core.shared.base.api.network.NetworkGeneration;

/**
 * The switch table the map screen reads the serving cell's id labels by, indexed by a
 * NetworkGeneration's ordinal: 1 and 4 to 5 are "CID / LAC", 2 and 3 "BSID / NID / SID", 6
 * "CI / TAC / PCI"; 0 (no service) has no label.
 */
public final class IdLabelTable {

	public static final int[] byGeneration = new int[NetworkGeneration.values().length];

	static {
		byGeneration[NetworkGeneration.UNKNOWN.ordinal()] = 1;
		byGeneration[NetworkGeneration.TWO_G.ordinal()] = 4;
		byGeneration[NetworkGeneration.THREE_G.ordinal()] = 5;
		byGeneration[NetworkGeneration.THREE_POINT5_G.ordinal()] = 5;
		byGeneration[NetworkGeneration.FOUR_G.ordinal()] = 6;
	}

	private IdLabelTable() {
	}
}
