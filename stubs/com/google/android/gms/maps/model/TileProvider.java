/*
 * Stand-in for Google Play services' maps TileProvider (play-services-maps): gives the image of
 * tile (x, y) at a zoom, in the 256-px Web Mercator grid. Called off the UI thread; null means no
 * tile.
 */
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile getTile(int x, int y, int zoom);
}
