/*
 * Stand-in for the Google Maps v1 add-on's MapActivity (com.google.android.maps, a device library
 * that is not served): the Activity that holds a v1 MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
