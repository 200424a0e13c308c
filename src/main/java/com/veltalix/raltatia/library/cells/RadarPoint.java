package com.veltalix.raltatia.library.cells;

import android.graphics.Point;

/**
 * A point the map screen's radar draws: its place on screen, its strength (0..31) and whether it
 * is the user or a connected transmitter.
 */
public class RadarPoint {

	public Point position;
	public int strength;
	public boolean isUser;
	public boolean connected;

	public RadarPoint() {
	}

	/** A neighbour cell's point; its strength is unknown. */
	public RadarPoint(byte strength) {
		this.strength = strength;
	}

	/** The serving cell: connected, as strong as its snapshot's signal. */
	public RadarPoint(ServingCell serving) {
		connected = true;
		strength = serving.snapshot == null ? 0 : Math.max(0, (serving.snapshot.getDbm() + 113) / 2);
	}
}
