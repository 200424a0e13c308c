package com.veltalix.raltatia.library;

import android.os.Build;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * What the app knows about the device and the running session: platform level, model, radio
 * type, and session flags that several screens read.
 */
public class AndroidVersion {

    public static int sdkVersion = Build.VERSION.SDK_INT;
    /** True while a screen of the app is in front; StopRunnable clears it once none is. */
    public static boolean appVisible = false;
    /** Set when the app was opened from the dropped-call notification. */
    public static boolean droppedCallPending = false;
    /** True on devices without a phone radio, where calls can't drop. */
    public static boolean droppedCallsUnsupported = false;
    public static boolean isCdma = false;
    public static boolean radarEnabled = false;
    /** The maps load no towers or hotspots from the server. */
    public static boolean offlineMode = false;
    /** The OpenStreetMap screen's one-time data warning is not to be shown. */
    public static boolean skipWarning = false;
    public static long measurementId = 0L;
    public static int minRssiNotificationThreshold = 1;
    public static int noteType = 1;
    /** The help and settings panels draw on 80% black instead of opaque black when set. */
    public static boolean translucentBackground = false;
    /** The data sharing panel hides its notification options when set. */
    public static boolean hideNotificationOptions = false;
    /** The statistics read a GSM phone's signal as CDMA's when set. */
    public static boolean gsmDisabled = false;
    private static String model = Build.MODEL;
    private static int phoneType = TelephonyManager.PHONE_TYPE_NONE;

    public static void setModel(String deviceModel) {
        model = deviceModel == null ? "" : deviceModel;
    }

    public static String getDeviceModel() {
        return model;
    }

    /** The phone radio type, as sent with map requests: gsm, cdma or none. */
    public static String getDeviceType() {
        switch (phoneType) {
        case TelephonyManager.PHONE_TYPE_GSM:
            return "gsm";
        case TelephonyManager.PHONE_TYPE_CDMA:
            return "cdma";
        default:
            return "none";
        }
    }

    public static void init(TelephonyManager telephonyManager, WifiManager wifiManager) {
        phoneType = telephonyManager == null ? TelephonyManager.PHONE_TYPE_NONE
                : telephonyManager.getPhoneType();
        isCdma = phoneType == TelephonyManager.PHONE_TYPE_CDMA;
        droppedCallsUnsupported = phoneType == TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Starts a session of the visible app. Without a stored measurement id the session's start
     * becomes it; Main stores it when the session ends.
     */
    public static void startSession() {
        if (measurementId == 0L) {
            measurementId = System.currentTimeMillis();
        }
        appVisible = true;
    }
}
