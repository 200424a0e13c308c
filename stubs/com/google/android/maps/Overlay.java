/*
 * Stand-in for the Google Maps v1 add-on's Overlay (com.google.android.maps, a device library that
 * is not served): something drawn over the map, first for its shadow, then itself.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }
}
