package com.veltalix.raltatia.library;

import android.content.Context;

/**
 * BGSpeedTestService's time limit, two minutes after its start: the location updates it may
 * still be asking for end, and the service stops.
 */
final class ScanTimeoutTask implements Runnable {

    private final BGSpeedTestService service;

    ScanTimeoutTask(BGSpeedTestService service, Context context) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.locationManager != null)
            service.locationManager.removeUpdates(service.locationListener);
        service.stopSelf();
    }
}
