/*
 * Stand-in for Google Play services' maps TileOverlayOptions (play-services-maps): the provider of
 * a tile overlay. The stand-in shows tiles at once, so fadeIn is only kept.
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    TileProvider tileProvider;
    boolean fadeIn = true;

    public TileOverlayOptions tileProvider(TileProvider provider) {
        tileProvider = provider;
        return this;
    }

    public TileOverlayOptions fadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
        return this;
    }
}
