package com.veltalix.raltatia.model;

/** An area of the map: its south, west, north and east edges in degrees, at a zoom level. */
public class MapArea {

	public final double south, west, north, east;
	public final int zoom;

	MapArea(Builder b) {
		south = b.south;
		west = b.west;
		north = b.north;
		east = b.east;
		zoom = b.zoom;
	}

	public static class Builder {
		final double south, west, north, east;
		final int zoom;

		public Builder(double south, double west, double north, double east, int zoom) {
			this.south = south;
			this.west = west;
			this.north = north;
			this.east = east;
			this.zoom = zoom;
		}

		public MapArea build() {
			return new MapArea(this);
		}
	}
}
