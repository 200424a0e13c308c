package com.veltalix.raltatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The device's data connection and Wi-Fi surroundings while a screen is shown: whether data goes
 * over the mobile network or Wi-Fi, the connected Wi-Fi network and the networks in the last scan.
 */
public class DataConnectionState {

    /** Called after each Wi-Fi scan or connection change. */
    public interface ScanListener {
        void onScanResults();
    }

    public static final int DISCONNECTED = 0;
    public static final int MOBILE = 1;
    public static final int WIFI = 2;

    /** DISCONNECTED, MOBILE or WIFI. */
    public static int state = DISCONNECTED;
    public static boolean wifiEnabled = false;
    /** The Wi-Fi link of the device; blank while not connected. */
    public static WifiNetwork wifiNetwork;
    /** The Wi-Fi network the device is connected to, or null. */
    public static WifiNetwork connectedNetwork;
    /** The networks of the last scan by BSSID; lock it to read. */
    public static final HashMap<String, WifiNetwork> scanResults = new HashMap<>();
    public static int retryCount = 0;
    public static int minUploadRows = 600;
    public static long updateIntervalMs = 3000L;

    private static final List<ScanListener> listeners = new ArrayList<>();
    private static Context receiverContext;

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh(context);
        }
    };

    /** Starts following the connection and asks for a Wi-Fi scan. */
    public static void start(Context context) {
        stop();
        receiverContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        receiverContext.registerReceiver(receiver, filter);
        refresh(receiverContext);
        WifiManager wifiManager = (WifiManager) receiverContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            wifiManager.startScan();
        }
    }

    public static void stop() {
        if (receiverContext != null) {
            try {
                receiverContext.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
            receiverContext = null;
        }
    }

    public static void addListener(ScanListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(ScanListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    static void refresh(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (active == null || !active.isConnected()) {
            state = DISCONNECTED;
        } else {
            state = active.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiEnabled = wifiManager != null && wifiManager.isWifiEnabled();
        WifiInfo info = wifiEnabled ? wifiManager.getConnectionInfo() : null;
        wifiNetwork = new WifiNetwork();
        if (state == WIFI && info != null && info.getBSSID() != null) {
            wifiNetwork.bssid = info.getBSSID();
            wifiNetwork.setSsid(info.getSSID());
            wifiNetwork.setConnection(info);
            connectedNetwork = wifiNetwork;
        } else {
            connectedNetwork = null;
        }

        synchronized (scanResults) {
            scanResults.clear();
            List<ScanResult> results = wifiEnabled ? wifiManager.getScanResults() : null;
            if (results != null) {
                for (ScanResult result : results) {
                    WifiNetwork network = WifiNetwork.from(result);
                    if (connectedNetwork != null
                            && connectedNetwork.getBssid().equalsIgnoreCase(network.getBssid())) {
                        network.setConnection(info);
                        network.capabilities = result.capabilities;
                        connectedNetwork = network;
                    }
                    scanResults.put(network.getBssid(), network);
                }
            }
        }

        ArrayList<ScanListener> current;
        synchronized (listeners) {
            current = new ArrayList<>(listeners);
        }
        for (ScanListener listener : current) {
            listener.onScanResults();
        }
    }
}
