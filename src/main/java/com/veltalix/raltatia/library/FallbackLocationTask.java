package com.veltalix.raltatia.library;

import android.location.Location;

/**
 * Run a minute after BGSpeedTestService asked for live location updates: they end, and when a fix
 * came meanwhile (LocationHelper keeps the last one), the test runs with it.
 */
final class FallbackLocationTask implements Runnable {

    private final BGSpeedTestService service;

    FallbackLocationTask(BGSpeedTestService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.locationManager.removeUpdates(service.locationListener);
        Location fix = LocationHelper.lastLocation;
        if (fix != null && System.currentTimeMillis() - fix.getTime() < 60000L)
            service.processLocation(fix);
    }
}
