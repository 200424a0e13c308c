package com.veltalix.raltatia.library;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

/**
 * The platform location source the app falls back on without Play services, and the last fixes
 * it has had from any source.
 */
public class LocationHelper {

    public static LocationManager locationManager;
    /** The provider the screens request updates from: network when the device has it, else gps. */
    public static String provider = LocationManager.NETWORK_PROVIDER;
    public static String gpsProvider = LocationManager.GPS_PROVIDER;
    public static Location lastLocation;
    public static Location lastNetworkLocation;

    private static LocationHelper instance;

    /** Updates of the screen's chosen provider. */
    public final LocationListener listener = new LocationUpdateListener(null);
    /** Background updates of the gps provider. */
    public final LocationListener gpsListener = new LocationUpdateListener(null);
    /** Fixes other apps' requests produce, taken passively. */
    public final LocationListener passiveListener = new LocationUpdateListener(null);

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    public static LocationManager getLocationManager(Context context) {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    /** Picks the network provider when the device has one, else gps. */
    public static void updateProvider() {
        provider = locationManager != null
                && locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : gpsProvider;
    }

    /** Takes a new fix from any source: it becomes the last location, shown on the overview. */
    public static void onNewLocation(Location location) {
        if (location == null) {
            return;
        }
        lastLocation = location;
        if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
            lastNetworkLocation = location;
        }
        Tab_Overview.locationState.location = location;
    }
}
