/*
 * Stand-in for the Google Maps v1 add-on's Projection (com.google.android.maps, a device library
 * that is not served): screen pixels to and from GeoPoints (Web Mercator, 256-px tiles).
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

    Point toPixels(GeoPoint point, Point out);

    GeoPoint fromPixels(int x, int y);
}
