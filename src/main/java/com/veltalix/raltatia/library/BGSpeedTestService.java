/*
 * Runs a one-shot background pass. On each start it initializes the app helpers, connects a Google
 * location client and posts a ScanTimeoutTask to run after two minutes. Once a fix no older than
 * one minute is found, processLocation records it, starts a speed test and starts a scan. The
 * sources are tried in order: the fused last location, then the best enabled fine provider, a
 * coarse provider and the passive provider. If none is fresh, the service subscribes to updates
 * and posts a FallbackLocationTask after one minute.
 */
package com.veltalix.raltatia.library;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class BGSpeedTestService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    boolean resultSent = false;
    LocationListener locationListener;
    LocationManager locationManager;
    GoogleApiClient apiClient;

    public BGSpeedTestService() {
        // The listener is built once here, so requestLocationFix can register the same instance
        // every time it falls through to live updates.
        this.locationListener = new LocationUpdateListener(this);
    }

    private synchronized void buildGoogleApiClient() {
        GoogleApiClient.Builder apiBuilder = new GoogleApiClient.Builder(this);
        apiBuilder.addConnectionCallbacks(this);
        apiBuilder.addOnConnectionFailedListener(this);
        apiBuilder.addApi(LocationServices.API);
        this.apiClient = apiBuilder.build();
        this.apiClient.connect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Init failures are ignored and the location lookup still goes ahead.
        try {
            MyApplication.init(this);
            Background_scan.initialize(this);
        } catch (Exception e) {
        }
        buildGoogleApiClient();
        // 120000 ms is two minutes, counted from this start command and run on the main thread.
        new Handler(getMainLooper()).postDelayed(new ScanTimeoutTask(this, this), 120000);
        // Not sticky: if the process is killed, the service is not recreated unless new start
        // intents are pending.
        return START_NOT_STICKY;
    }

    void processLocation(final Location loc) {
        LocationHelper.onNewLocation(loc);
        // The shared connectivity manager is set before the speed test task is created on the next
        // line.
        Main.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        new NetworkTasks().new SpeedTestTask( Main.speedTestListener, this ).execute();
        // The three true flags are passed as they stand to the scanner's startScan.
        Background_scan.getScanner(this).startScan(true, true, true);
    }

    @Override
    public final void onConnected(final Bundle connectionHint) {
        // getLastLocation can return null when the fused provider has no fix yet, which sends
        // control to requestLocationFix.
        Location loc = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
            if (loc != null) {
                // only a fix younger than one minute is used
                if (System.currentTimeMillis() - loc.getTime() < 60000L) {
                    processLocation(loc);
                } else {
                    requestLocationFix();
                }
            } else {
                requestLocationFix();
            }
        // The client serves only this single read, so it is disconnected on every path.
        this.apiClient.disconnect();
    }

    @Override
    public final void onConnectionSuspended(final int cause) {
    }

    @Override
    public final void onConnectionFailed(final ConnectionResult result) {
        // When Play services cannot connect, the platform LocationManager is used instead.
        requestLocationFix();
    }

    /**
     * Returns 2 when a recent fix was processed and 0 when none is available or live updates were
     * requested.
     */
    private int requestLocationFix() {
        this.locationManager=(LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(1);  // 1 is fine
        criteria.setAltitudeRequired(false);
        criteria.setCostAllowed(false);
        criteria.setSpeedRequired(false);
	
        // Passing true limits the choice to enabled providers; null means none matches and nothing
        // further happens.
        final String provider = this.locationManager.getBestProvider(criteria, true);
	
        if (provider == null) {
            return 0;
        } else {
            Location lastKnownLocation = this.locationManager.getLastKnownLocation(provider);
            if (lastKnownLocation != null && System.currentTimeMillis() - lastKnownLocation.getTime() < 60000L) {
                processLocation(lastKnownLocation);
                return 2;
            } else {
		criteria.setAccuracy(2); // 2 is coarse
                final String coarseProvider = this.locationManager.getBestProvider(criteria, true);
                lastKnownLocation = this.locationManager.getLastKnownLocation(coarseProvider);
                if (lastKnownLocation != null) {
                    if (System.currentTimeMillis() - lastKnownLocation.getTime() < 60000L) {
                        processLocation(lastKnownLocation);
                        return 2;
                    }
                }
                lastKnownLocation =
                        this.locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (lastKnownLocation != null) {
                    if (System.currentTimeMillis() - lastKnownLocation.getTime() < 60000L) {
                        this.processLocation(lastKnownLocation);
                        return 2;
                    }
                }
                // Updates are requested from the fine provider chosen first, at most every 6000 ms
                // and with no minimum distance.
                this.locationManager.requestLocationUpdates(provider, 6000L, 0, this.locationListener);
                new Handler(this.getMainLooper()).postDelayed(new FallbackLocationTask(this), 60000L);
                return 0;
            }
        }
    }
}
