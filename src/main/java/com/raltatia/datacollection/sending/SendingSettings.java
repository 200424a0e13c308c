package com.raltatia.datacollection.sending;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltatia.datacollection.AppGlobals;

/**
 * When stored measurements may be sent. On Wi-Fi they always may; on a mobile connection
 * WIFI_ONLY never sends, ALWAYS_ALLOW_3G always does, and WIFI_PRIORITIZED sends only urgent data
 * (a report, a forced upload, or data that waited too long for Wi-Fi).
 */
public final class SendingSettings {
    /** In the order of their codes: 0, 1, 2 (UploadConfig). */
    public enum SendingMode {
        WIFI_ONLY, ALWAYS_ALLOW_3G, WIFI_PRIORITIZED
    }

    public static final class SendingController {
        /** Kept in the SDK's preferences; WIFI_PRIORITIZED until set. */
        public static void setMode(SendingMode mode) {
            AppGlobals.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE).edit().putString("sendingMode", mode.name()).apply();
        }

        public static SendingMode getMode() {
            return SendingMode.valueOf(AppGlobals.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE)
                    .getString("sendingMode", SendingMode.WIFI_PRIORITIZED.name()));
        }

        /** Whether data may be sent over the connection the device has now. */
        public static boolean allows(boolean urgent) {
            NetworkInfo network = ((ConnectivityManager) AppGlobals.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                return false;
            }
            SendingMode mode = getMode();
            return network.getType() == ConnectivityManager.TYPE_WIFI || mode == SendingMode.ALWAYS_ALLOW_3G
                    || (mode == SendingMode.WIFI_PRIORITIZED && urgent);
        }
    }
}
