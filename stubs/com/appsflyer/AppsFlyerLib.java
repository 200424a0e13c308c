/*
 * Stand-in for AppsFlyer's AppsFlyerLib (an attribution service, not rebuilt): keeps what it is
 * given (the dev key, and the application once tracking starts) in memory, where a test can read
 * it; nothing is sent.
 */
package com.appsflyer;

import android.app.Application;

public final class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public volatile String devKey;
    public volatile Application trackedApplication;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** The app passes no conversion listener (null), and the stand-in has no conversion data. */
    public AppsFlyerLib init(String devKey, Object conversionListener) {
        this.devKey = devKey;
        return this;
    }

    public void startTracking(Application application) {
        trackedApplication = application;
    }
}
