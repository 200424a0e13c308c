package com.raltatia.datacollection.utils;

import android.os.Build;

import com.raltatia.datacollection.AppGlobals;

import sdk.core.collection.tasks.config.ConfigManager;

/**
 * Sets the SDK up as its starters begin: its kept configuration, and how its routines are run.
 */
public final class SdkInitHelper {
    private SdkInitHelper() {
    }

    /** Takes the configuration the SDK keeps (the last one downloaded). */
    public static void configure(ConfigManager config) {
        config.load();
    }

    /**
     * Whether the SDK's work goes through JobScheduler: where the platform forbids an app that
     * targets O or later to start services from the background.
     */
    public static boolean useJobScheduler() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && AppGlobals.appContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O;
    }
}
