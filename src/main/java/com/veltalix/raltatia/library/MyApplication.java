/*
 * Holds process-wide singletons and runs startup setup. onCreate publishes the instance into a
 * static field, which the lazy static getters getComponent and getStorage read to build one
 * AppComponent and one Storage on first use; getHelper and getDataSource build on those. After
 * configuring the component in every process, onCreate looks up its own pid in the running process
 * list. Only in the process named after the package does it record first-use time and start
 * Firebase, Picasso, the startup initializer and AppsFlyer. The static init method separately
 * caches the application context and the widget and wallpaper flags from the "default"
 * preferences.
 */
package com.veltalix.raltatia.library;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatDelegate;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import app.core.main.AppGlobals;
import app.core.main.analytics.Analytics;
import app.core.main.config.AppSettings;
import app.core.main.data.AppComponent;
import app.core.main.data.DataSource;
import app.core.main.data.Storage;
import app.core.main.data.StorageHelper;
import app.core.main.data.helpers.ContextHelper;
import app.core.main.data.services.ServiceProvider;
import app.core.main.startup.StartupInitializer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MyApplication extends Application {

    /**
     * Set in onCreate; every static getter below dereferences it, so they must not run before
     * onCreate.
     */
    public static MyApplication instance;
    public AppComponent appComponent;
    public Storage storage;
    public ActivityManager activityManager;
    public StorageHelper helper;

    public static final String TAG = MyApplication.class.getSimpleName();

    public static boolean debug = false;
    /** Whether a signal widget is on the home screen (pref "widget_active"). */
    public static boolean widgetEnabled = false;
    /** Whether the live wallpaper is set (pref "wallpaper_active"). */
    public static boolean wallpaperActive = false;
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Keeps the application context and reads the stored widget and wallpaper state. Widgets,
     * services and receivers call it too, as they may run before any screen.
     */
    public static void init(Context context) {
        // Stores the application context rather than the caller's, so this static field never
        // holds a short-lived Activity or Service context.
        appContext = context.getApplicationContext();
        // Both flags default to false when their keys are absent.
        SharedPreferences prefs = appContext.getSharedPreferences("default", MODE_PRIVATE);
        widgetEnabled = prefs.getBoolean("widget_active", false);
        wallpaperActive = prefs.getBoolean("wallpaper_active", false);
    }


    /**
     * Lazily builds the single AppComponent, reusing or fetching the ActivityManager and sharing
     * the Storage from getStorage; both getters lock the class, so the nested getStorage call
     * reenters the same lock.
     */
    public static synchronized AppComponent getComponent() {
        if (instance.appComponent ==  null) {
            if (instance.activityManager == null) {
                instance.activityManager = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
            }
            instance.appComponent = new AppComponent(instance.activityManager, getStorage(),
                    new ServiceProvider(instance), new ContextHelper(instance));
        }
        return instance.appComponent;
    }

    public static synchronized Storage getStorage() {
        if (instance.storage ==  null) {
            instance.storage = new Storage(instance);
        }
        return instance.storage;
    }

    public synchronized DataSource getDataSource() {
        return getComponent().getDataSource();
    }

    /**
     * Locks this object, not the class, while getStorage inside it takes the class lock.
     */
    public synchronized StorageHelper getHelper() {
        if (helper == null) {
            helper = new StorageHelper(getStorage());
        }
        return helper;
    }

    public final void initAppsFlyer() {
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null);
        AppsFlyerLib.getInstance().startTracking(this);
    }

    public final void initPicasso() {
        Picasso.Builder builder = new Picasso.Builder(this);
        // 10485760 bytes is a 10 MiB disk cache for downloaded images.
        builder.downloader(new OkHttp3Downloader(this, 10485760));
        Picasso built = builder.build();
        built.setIndicatorsEnabled(false);
        built.setLoggingEnabled(false);
        // Picasso accepts a singleton only once, so this must run before any code obtains the
        // default Picasso instance.
        Picasso.setSingletonInstance(built);
    }

    public final void initFirebase() {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Kept in a static field of Analytics, where code without a Context can reach it.
        Analytics.firebaseAnalytics = mFirebaseAnalytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before getComponent below, which reads instance.
        instance = this;
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Runs in every process, before the main-process check.
        getComponent().configure("HLfVBXYnABmIg69OW8Pa2j23Azm6l84ybHgfsHPG0JJmhD1T3qBEtIE5+9dNOJ5TDtor94bej76xDGKBYlGtBdkgRzuTtvYXgdklXucCbQeWx3bTyuc6hxR8GnwVDGuQHOV7yIYhe13RuscTGnlsY6SSptIjTPkocuKLpYxLJDcVKbIntx9r1oLQgNgwGfUcBCnnZfhrSOxzlkmJIG5YKpCRBBKoHowLC9ARRUJmr1WfSMg4gvohrqpe846WvABshP7qW7yCkklwMYJ8tID4HeLYEjnIpnqB8PyQFICTJjK6VP+0DjIpp9i2vIx89L1BPLBhJ5OzSfQD+zLvocP+0n4ZdEZhQGFxPFAw8PF5kgN8hy3W6zVmOrjBh+ERvW9WhbJgd1+Ma0f81CDsfhbrGNHYpGclhPZiMxn9UYgd4q3hhAjxavNX9MBmCtSX5oQ7eGcUj/zeCAs8K8EgcWqVk4537CyEA7QkeGCDRo1QJa3q/FjMX/VG2vwDVtR5ro4Uyc1rZ5wNFSatsHA/zZdijcw2C6+6ztfs2bAKfZXgXtLKRcgBc2X+b/PihG+S4MEjbNVSUOqhMW3N4en207kGCiYFpqri35XQVBrhB/6G9HTdprnhq3iofoN0mxOiqnvDjuZ0M9UgzFmqx/HS1SWti2mUyNWZL8x9aeaXei4DTGG6uxMqgCYUYjKgPiTdtZUcgpU6AM7e/EL5Onfpx2RHXjV3t49jpcj+Dt1NCAcwRSuUqJoABotg99hev7bTKRMIpTesfZVvbDd7gDomaQSim17lmFyUJwtvikVbUtrrsCqslyXVS/Z+bOBmlEEcz101");

        final int currentPID = android.os.Process.myPid();
        Object systemService = this.getSystemService(Context.ACTIVITY_SERVICE);
        // A null or unexpected service leaves processInfos empty, so the main-process setup below
        // is skipped.
        ActivityManager manager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
        List<ActivityManager.RunningAppProcessInfo> processInfos = null;
        if (manager != null) {
            processInfos = manager.getRunningAppProcesses();
        }
        if (processInfos == null) {
            processInfos = new ArrayList<>();
        }
        boolean isCurrentAppProcess = false;
        // Stops at the first entry with this pid; the flag is set only if that entry's name equals
        // the package name, so any process with a different name, such as one with a ":remote"
        // suffix, is excluded.
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.pid == currentPID) {
                String processName = processInfo.processName;
                if (Objects.equals(processName, "com.veltalix.raltatia")) {
                    isCurrentAppProcess = true;
                }
                break;
            }
        }

        // only initialise these in the main process
        if (isCurrentAppProcess) {
            // first_use defaults to true when unset, so a fresh install records its first-use
            // time.
            if (getSharedPreferences("default", MODE_PRIVATE).getBoolean("first_use", true)) {
                // Converts milliseconds to whole seconds, e.g. 5,999 ms gives 5.
                int currentTime = (int) (System.currentTimeMillis() / 1000L);
                getComponent().getDataSource().setFirstUse(currentTime);
            }
            initFirebase();
            AppSettings config = AppGlobals.config;
            initPicasso();
            StartupInitializer.init(this);
            initAppsFlyer();
        }
    }
}
