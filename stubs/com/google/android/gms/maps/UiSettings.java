/*
 * Stand-in for Google Play services' maps UiSettings (play-services-maps). The stand-in's MapView
 * draws zoom buttons while they are on (the default); it has no map toolbar, so that setting is
 * only kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    boolean zoomControlsEnabled = true;
    boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
