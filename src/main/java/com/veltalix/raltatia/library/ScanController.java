package com.veltalix.raltatia.library;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.core.MeasurementConfig;
import com.raltatia.datacollection.core.MeasurementRunner;
import com.raltatia.datacollection.core.MeasurementSettings;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.base.CellMeasurement;
import com.raltatia.datacollection.measurements.base.CellScanMeasurement;
import com.raltatia.datacollection.measurements.base.LocationMeasurement;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The background scanner. A scan takes the serving cell's measurement (network, signal, location,
 * data counters) and, when asked, the neighbouring cells, through the data-collection SDK, which
 * stores and uploads them. Its timers repeat the neighbour scan and the location refresh while the
 * background scan runs.
 */
public class ScanController {

    public static int sdkVersion = Build.VERSION.SDK_INT;
    /** Set when the background scan is to stop: no scan starts and the timers skip their work. */
    public static boolean stopRequested = false;
    /** True while a scan is being taken. */
    public static boolean scanning = false;

    private static final long NEIGHBORS_PERIOD = 60000L;
    private static final long LOCATION_PERIOD = 60000L;

    private static ScanController instance;
    private static Timer timer;

    private final WifiManager wifiManager;

    private ScanController(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /** The one scanner; the telephony readings are taken by the SDK's measurements. */
    public static synchronized ScanController getInstance(Context context, TelephonyManager telephonyManager,
            WifiManager wifiManager) {
        if (instance == null) {
            instance = new ScanController(wifiManager);
        }
        return instance;
    }

    /**
     * Takes one scan on a thread of its own: the serving cell; the neighbouring cells too when
     * neighbours is set; wifi also asks for a Wi-Fi scan; urgent data is sent at once where the
     * sending mode allows.
     */
    public void startScan(final boolean neighbours, boolean wifi, final boolean urgent) {
        if (stopRequested) {
            return;
        }
        scanning = true;
        Main.lastScanTime = System.currentTimeMillis();
        if (wifi && wifiManager != null && wifiManager.isWifiEnabled()) {
            wifiManager.startScan();
        }
        new BackgroundTask() {
            @Override
            public void run() {
                try {
                    take(new CellMeasurement(), urgent);
                    if (neighbours) {
                        take(new CellScanMeasurement(), urgent);
                    }
                } finally {
                    scanning = false;
                }
            }
        }.start();
    }

    static void take(MeasurementTask task, boolean urgent) {
        new MeasurementRunner(task).perform(new MeasurementConfig("background_scan",
                MeasurementSettings.Mode.EMPTY, null, urgent));
    }

    /** Scans the neighbouring cells every minute until the timers stop. */
    public static void startNeighborsTimer() {
        schedule(new TimerTask() {
            @Override
            public void run() {
                if (!stopRequested) {
                    take(new CellScanMeasurement(), false);
                }
            }
        }, NEIGHBORS_PERIOD);
    }

    /** Takes the newest known location as the last location every minute until the timers stop. */
    public static void startLocationTimer() {
        schedule(new TimerTask() {
            @Override
            public void run() {
                if (!stopRequested) {
                    LocationHelper.onNewLocation(LocationMeasurement.getLastLocation());
                }
            }
        }, LOCATION_PERIOD);
    }

    public static synchronized void stopTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private static synchronized void schedule(TimerTask task, long period) {
        if (timer == null) {
            timer = new Timer("scan timers", true);
        }
        timer.schedule(task, period, period);
    }
}
