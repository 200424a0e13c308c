/*
 * Stand-in for Google Play services' maps Projection (play-services-maps): screen pixels to and
 * from LatLng, Web Mercator with 256-px tiles (the world is 256 * 2^zoom px wide), the camera
 * target at the centre of the view. Tilt and bearing are not drawn.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private static final double MAX_LATITUDE = 85.05112878;

    final float zoom;
    final double worldSize, centerX, centerY;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        zoom = camera.zoom;
        worldSize = 256 * Math.pow(2, camera.zoom);
        centerX = mercatorX(camera.target.longitude) * worldSize;
        centerY = mercatorY(camera.target.latitude) * worldSize;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(mercatorX(location.longitude) * worldSize - centerX + width / 2.0),
                (int) Math.round(mercatorY(location.latitude) * worldSize - centerY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (point.x - width / 2.0 + centerX) / worldSize;
        double y = (point.y - height / 2.0 + centerY) / worldSize;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, height)),
                fromScreenLocation(new Point(0, 0)), fromScreenLocation(new Point(width, 0)));
    }

    /** Longitude as a fraction of the world's width, from the west edge (0) to the east (1). */
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, from the north edge (0) to the south (1). */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
