/*
 * Stand-in for the Google Maps v1 add-on's MapController (com.google.android.maps, a device
 * library that is not served): moves the camera of its MapView. The stand-in does not animate,
 * so animateTo moves at once and there is no animation to stop.
 */
package com.google.android.maps;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.invalidate();
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void stopAnimation(boolean jumpToFinish) {
    }

    /** Zoom levels run from 1 to 21; returns the level set. */
    public int setZoom(int zoomLevel) {
        mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
        mapView.invalidate();
        return mapView.zoom;
    }
}
