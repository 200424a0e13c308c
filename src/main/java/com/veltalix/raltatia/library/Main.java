/*
 * Runs the app's main screen and keeps most of its shared state in static fields that other
 * screens and services read. onCreate does several things in turn: it moves the old upload choice
 * into the data-collection library once, loads the "default" preferences into those fields and
 * builds the stores. It then lays out either a swipeable tab pager on phones or two swappable
 * fragment panes on large screens. Location comes from the Google Play services fused provider,
 * and LocationManager updates take over when the client fails to connect. onStart and onStop start
 * and stop a screen-on UI routine, the api client and the connection state, and onResume sends a
 * launch URI or notification action to a tab. checkFirstUseDialogs picks the first-start, rating
 * and feedback dialogs from the session count and the first-use time.
 */
package com.veltalix.raltatia.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.MapView;
import com.raltatia.datacollection.DataCollectionSettings;
import com.raltatia.datacollection.conditions.StopConditions;
import com.raltatia.datacollection.measurements.UiUpdateTask;
import com.raltatia.datacollection.routines.Routine;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventSchedule;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.sending.SendingSettings;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.activities.SettingsActivityNew;
import com.veltalix.raltatia.customwidgets.AlertPopup;
import com.veltalix.raltatia.devicemode.DeviceModeUtil;
import com.veltalix.raltatia.library.signal.SignalBars;
import com.veltalix.raltatia.ui.views.CustBarsView;
import com.veltalix.raltatia.viewcontrollers.Tab_Mapview_Google;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;
import com.veltalix.raltatia.viewcontrollers.Tab_Report;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static fields outlive any one instance, so a recreated activity sees what the last one left;
 * activity, the split-layout buttons and the fragment manager point at the most recent instance
 * that ran onCreate.
 */
@SuppressLint("NewApi")
public class Main extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set only when the phone layout is built, which is why onResume, selectSpeedTab and
     * onSaveInstanceState check it for null first.
     */
    public static TabHost tabHost;
    /**
     * AddOrChangeMenu keeps at most one child in this container and needs it set before it is
     * called.
     */
    public static LinearLayout menuContainer;
    /**
     * Data of the launching intent; onStart reads it to set launchedFromLink, onResume routes on
     * it, and onSessionEnd clears it.
     */
    public static Uri launchUri;
    /**
     * Filled at the end of onCreate from the display metrics; the width and height copies below
     * get the same pixel values.
     */
    public static int screenWidth;
    public static int displayHeight;
    public static int displayWidth;
    public static int layoutWidth;
    public static int layoutHeight;
    /**
     * getDeviceCode returns this only when exposeImei is set, otherwise fallbackCode.
     */
    public static String imei;
    public static MapView mapViewOne;
    public static MapView mapViewTwo;
    public static CellsDatabase cellsDatabase;
    /**
     * Created on the first getCollector call and closed straight after construction.
     */
    private static Collector collector;
    /**
     * Kept so onKeyDown can dismiss the first-start dialog when back or home is pressed.
     */
    static AlertPopup firstStartDialog;
    /**
     * When null, AddOrChangeMenu adds the view with the container's default layout params.
     */
    private static LinearLayout.LayoutParams menuLayoutParams;
    private static BroadcastReceiver uiReceiver;
    private static View mapViewPlaceholder;
    /**
     * The Main that ran onCreate last; restartLocationUpdates takes the location service from it,
     * and checkFirstUseDialogs shows the feedback dialog only when it is non-null.
     */
    static Activity activity;
    static WifiManager wifiManager;
    private static String fallbackCode;
    private static TabPagerAdapter tabPagerAdapter;
    /**
     * Reset to 0 each time onCreate rebuilds the singletons.
     */
    public static long lastTimestamp;
    public static long lastUpdateCurrent;
    /**
     * Time of the last onPause that unregistered the orientation listener.
     */
    public static long lastSensorPause;
    /**
     * onStop runs the network stats task once this many milliseconds have passed since its last
     * update; onCreate sets 172800000, which is 48 hours.
     */
    public static int uploadIntervalMs;
    /**
     * Set to 50 in onCreate; DataConnectionState keeps a separate minUploadRows, set to 600, and
     * that is the one saved in checkFirstUseDialogs.
     */
    public static int minUploadRows;
    /**
     * Read from "first_use"; when true, onCreate stamps firstUseTime with the current time and
     * records the join version.
     */
    public static boolean firstUse;
    /**
     * Read from "first_use1"; true means the first-start dialog is still due, after which
     * checkFirstUseDialogs clears it in memory and in the preferences.
     */
    public static boolean firstUse1;
    /**
     * Read from "first_use_temp"; gates the one-time reset in checkFirstUseDialogs.
     */
    public static boolean firstUseTemp;
    /**
     * Epoch milliseconds of first use; the rating and weather-message delays in
     * checkFirstUseDialogs count from it.
     */
    public static long firstUseTime;
    public static float density2;
    public static int screenHeight;
    public static String clientVersion;
    /**
     * The "default" preferences file; onCreate assigns it, and getPreferences and onSessionEnd
     * open it when it is still null.
     */
    static SharedPreferences preferences;
    private static Button reportButton;
    private static Button statsButton;
    private static FragmentManager fragmentManager;
    /**
     * These stores are built by initSingletons or lazy getters and closed right after
     * construction.
     */
    public static ResultsRefresher resultsRefresher;
    public static SensorStore sensorStore;
    public static DataStore dataStore;
    public static ServiceHelper serviceHelper;
    public static ConnectivityManager connectivityManager;
    public static UploadPreference uploadPreference;
    public static Resources appResources;
    public static boolean migrated = false;
    /**
     * onCreate rebuilds the singletons and reloads preferences when this or dataStore is null.
     */
    public static AndroidVersion androidVersion = null;
    /**
     * Set in onStart to the time the session began.
     */
    public static long sessionStartTime = 0L;
    /**
     * Both the weather message and the rating dialog in checkFirstUseDialogs require this flag.
     */
    public static boolean firstUseFlag = true;
    public static boolean showingCells = true;
    public static boolean touchMode = false;
    public static boolean autoCentre = true;
    public static boolean wifiUpload = false;
    public static boolean autoRefresh = true;
    public static boolean autoExport = false;
    public static boolean autoExportWifi = false;
    public static boolean rated = false;
    public static boolean shownWeatherMessage = false;
    /**
     * Set in onStart for http launch links; checkFirstUseDialogs skips its dialogs and the
     * first_use_temp reset while it is true.
     */
    public static boolean launchedFromLink = false;
    public static int wifiUpdateTimeUi = 3000;
    public static boolean debugMode = false;
    public static boolean testMode = false;
    public static boolean verboseLogging = false;
    public static String statsComparisonUrl = "http://coverage.example/api/v1/stats_comparison/ios/";
    public static String saveMeasurementsUrl = "http://api.backend.example/sigmaps/save3.php";
    public static String saveStatsUrl = "http://api.backend.example/sigmaps/save_stats.php";
    public static String saveReportUrl = "http://api.backend.example/sigmaps/save_report.php";
    public static String saveIpUrl = "http://api.backend.example/sigmaps/save_ip.php";
    public static String saveBatteryUrl = "http://api.backend.example/sigmaps/save_batt.php";
    public static String saveUsageUrl = "http://api.backend.example/sigmaps/save_usage.php";
    public static String saveWifiUrl = "http://api.backend.example/sigmaps/save_wifi3.php";
    public static String saveReflectionUrl = "http://api.backend.example/sigmaps/save_reflection.php";
    public static String saveSpeedUrl = "http://api.backend.example/sigmaps/save_speed.php";
    public static String saveDropsUrl = "http://api.backend.example/sigmaps/save_drops.php";
    public static String getIpAddressUrl = "http://api.backend.example/sigmaps/get_ipaddress.php";
    public static String tileImageUrl = "http://tiles-prod.coverage.example/app/getimage.php";
    public static String towersByGeoUrl = "http://app.coverage.example/app/getTowersByGeo.php";
    public static String towerByIdUrl = "http://app.coverage.example/app/getTowerByID.php";
    public static String wifiTopNetworksUrl = "http://coverage.example/app/getWifiTopNetworks.php";
    public static String wifiByIdUrl = "http://app.coverage.example/app/getWifiByID.php";
    public static String towersByGeoPostgresUrl = "http://coverage.example:8080/app/getTowersByGeoPostgres.php";
    /**
     * Tab indices in the phone pager; they match the order onCreate adds the tabs, Overview first
     * and Speed second.
     */
    public static int tabOverview = 0;
    public static int tabSpeed = 1;
    /**
     * Loaded from the "request_ugrade_ctr" key as spelled there; the field's own value is the
     * default when the key is missing.
     */
    public static int upgradeRequestCounter = 0;
    public static int menuType = 0;
    public static String towerLocationUrl = "http://www.backend.example/sigmaps/get_tower_locn.php";
    /**
     * onCreate sets 600 and then 900, so 900 seconds is the value once preferences have loaded.
     */
    public static int refreshIntervalSeconds = 900;
    public static boolean refreshEnabled = true;
    public static Boolean boxedFlagA = false;
    public static final Boolean alwaysTrue = true;
    public static Boolean boxedFlagB = true;
    public static boolean notifyDeadCells = false;
    public static boolean notifyDataLoss = false;
    public static boolean reportDroppedCalls = false;
    /**
     * Sending flags; loadPreferences reads the background ones, and the fastest one decides
     * whether the "data_sharing" link opens settings.
     */
    public static Boolean sendData = true;
    public static Boolean sendDataBackground = true;
    public static Boolean sendDataBgFaster = false;
    public static Boolean sendDataBgFastest = false;
    public static Boolean boxedFlagC = false;
    /**
     * Read from "client_code" with "TST" as the default, written back when non-empty, and appended
     * to the action bar title.
     */
    public static String clientCode = "";
    /**
     * Chooses between imei and fallbackCode in getDeviceCode; saved together with clientCode.
     */
    public static boolean exposeImei = false;
    public static String lastCellId = "-1";
    public static String lastAreaCode = "-1";
    public static boolean inForeground = false;
    /**
     * True unless the large_screen resource is set; it picks the tab layout locked to portrait or
     * the split layout locked to landscape.
     */
    public static boolean portraitPhone = true;
    /** Read by the Stats tab's charts: whether to show stats, and the hour bars' grid on the 32-step ASU scale. */
    public static boolean showStats = true;
    public static boolean compactScale = true;
    /**
     * Signal-bar bitmaps keyed by getSignalBarsBitmap, so each distinct key is drawn once and then
     * reused.
     */
    static HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Fragments of the split layout, created on first use and reused each time a pane is swapped
     * back.
     */
    private static Tab_Overview overviewFragment = null;
    private static Tab_SpeedTest speedFragment = null;
    private static Tab_Report reportFragment = null;
    private static Tab_Stats statsFragment = null;
    /**
     * Whether the left pane shows the report rather than the overview, and whether the right pane
     * shows stats rather than the speed test.
     */
    private static boolean reportShown = false;
    private static boolean statsShown = false;
    /**
     * Set from the display metrics in onCreate.
     */
    static float density = 0F;
    /** CustCompassView draws the Android needle instead of the speed arrow when set. */
    static boolean useAndroidArrow = false;
    /** When the background scan last took a scan; Background_scan sets 0 when it starts. */
    public static long lastScanTime = 0L;
    /** Background_scan's options: the neighbour-cell and location timers, and gps fixes in place of the scan heartbeat. */
    public static boolean neighborsTimerEnabled = false;
    public static boolean locationTimerEnabled = false;
    public static boolean useGps = false;
    /** The cells database's update limits, which Background_scan reads from the preferences. */
    public static int minUpdateTimeCellsDb;
    public static int minCellsDbUpdateTime;
    /** Told when a background speed test (BGSpeedTestService) is stored; none of the screens sets one. */
    public static NetworkTasks.SpeedTestListener speedTestListener;
    /** The signal statistics the statistics screens read; CDMA phones read them under the second name. */
    public static final SignalDatabase signalDb = new SignalDatabase(), fallbackSignalDb = signalDb;
    /** The state of Tab_Cache's cache checkbox. */
    public static boolean flagX = false;
    /** The OpenStreetMap screen is in front; its refresh timer works only then. */
    public static boolean mapVisible = false;
    /** Location updates go on while the OpenStreetMap screen is in the background. */
    public static boolean keepUpdates = false;
    /** The OpenStreetMap screen draws towers as hexagons ("showing_hex_view"). */
    public static boolean hexView = false;
    /** When the OpenStreetMap screen last redrew its overlays; 0 asks for a redraw. */
    public static long lastRefresh = 0;

    /**
     * Holds the migration flag across threads; onCreate reloads it from "migratedToNdc", using the
     * in-memory value as the default when the key is missing.
     */
    private final static class MigrationState {
        static volatile boolean migrated;
    }

    /**
     * Keeps a TabHost and a ViewPager in step: a tab tap moves the pager to the same index and a
     * swipe selects the same tab. Each TabHost tab gets an empty view, so the visible content is
     * the pager's fragment for that index.
     */
    public static final class TabPagerAdapter extends FragmentPagerAdapter
            implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {

        /**
         * One entry per tab in the order added; the list index, TabHost index and pager position
         * are the same number.
         */
        private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
        private final Context context;
        private final TabHost tabHost;
        private final ViewPager viewPager;

        /**
         * The fragment class, its optional arguments and the tab's tag for one page.
         */
        static final class TabInfo {
            private final String tag;
            final Class clazz;
            private final Bundle args;

            TabInfo(String tag, Class clazz) {
                this.tag = tag;
                this.clazz = clazz;
                args = null;
            }

            TabInfo(String tag, Class clazz, Bundle args) {
                this.tag = tag;
                this.clazz = clazz;
                this.args = args;
            }
        }

        /**
         * Supplies a zero-size blank view for every tab, since TabHost needs content for each spec
         * while the pager shows the real page.
         */
        static final class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context context;

            public DummyTabFactory(Context context) {
                this.context = context;
            }

            @Override
            public final View createTabContent(String tag) {
                View view = new View(this.context);
                view.setMinimumWidth(0);
                view.setMinimumHeight(0);
                return view;
            }

        }

        /**
         * Registers itself as the tab-change listener, the pager's adapter and its page listener.
         * onCreate later sets TabPageChangeListener on the same pager, and that setter keeps a
         * single listener, so it replaces this one.
         */
        public TabPagerAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
            super(activity.getSupportFragmentManager());

            this.context = activity;
            this.tabHost = tabHost;
            this.viewPager = pager;

            tabHost.setOnTabChangedListener(this);
            pager.setAdapter(this);
            pager.setOnPageChangeListener(this);
        }

        /**
         * Content is set before tabHost.addTab, which needs it; notifyDataSetChanged then lets the
         * pager see the new count.
         */
        public final void addTab(TabHost.TabSpec spec, Class clazz) {
            spec.setContent(new DummyTabFactory(context));
            String tag = spec.getTag();

            TabInfo info = new TabInfo(tag, clazz);
            tabs.add(info);
            tabHost.addTab(spec);
            notifyDataSetChanged();
        }

        /** A tab whose fragment gets args. */
        public final void addTab(TabHost.TabSpec spec, Class clazz, Bundle args) {
            spec.setContent(new DummyTabFactory(context));
            tabs.add(new TabInfo(spec.getTag(), clazz, args));
            tabHost.addTab(spec);
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return tabs.size();
        }

        /**
         * Makes a new fragment of the tab's class with its arguments; FragmentPagerAdapter calls
         * this only when no fragment for that position is already in the fragment manager.
         */
        @Override
        public final Fragment getItem(int position) {
            TabInfo info = tabs.get(position);
            return Fragment.instantiate(context, info.clazz.getName(), info.args);
        }

        @Override
        public final void onTabChanged(String tabId) {
            // Tab index and page index match because both follow the order of the tabs list.
            int position = tabHost.getCurrentTab();
            viewPager.setCurrentItem(position);
        }

        @Override
        public final void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public final void onPageSelected(int position) {
            TabWidget widget = tabHost.getTabWidget();
            int oldFocusability = widget.getDescendantFocusability();
            widget.setDescendantFocusability(TabWidget.FOCUS_BLOCK_DESCENDANTS);
            tabHost.setCurrentTab(position);
            widget.setDescendantFocusability(oldFocusability);
        }

        @Override
        public final void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Upload choices stored as ints under "upload_pref"; onCreate maps each one to a sending mode
     * of the data-collection library.
     */
    public enum UploadPreference {

        /**
         * Preference value "Intelligent".
         */
        INTELLIGENT(1),

        /**
         * Preference value "WiFi only".
         */
        WIFI_ONLY(2),

        /**
         * Preference value "3G".
         */
        THREE_G(3);

        /**
         * The value for this enum. The value is used when preferences are
         * saved.
         */
        int value;

        /**
         * Constructor for this enum with the given value.
         *
         * @param value
         *            The value for this enum. The value is used when
         *            preferences are saved.
         */
        UploadPreference(int value) {
            this.value = value;
        }

        /**
         * Retrieves the enum that has the given value.
         *
         * @param value
         *            The value to look for.
         * @return The UploadPreference that has the given value.
         * @throws Exception
         *             if no preference for the given value exists.
         */
        public static UploadPreference fromValue(int value) throws Exception {
            // Linear search of the three values: 2 gives WIFI_ONLY, while 0 or 4 match nothing and
            // throw.
            for (UploadPreference pref : values()) {
                if (pref.value == value) {
                    return pref;
                }
            }
            throw new Exception();
        }
    }

    @Override
    public final void onConnected(Bundle connectionHint) {
        LocationUpdateListener locationListener = new LocationUpdateListener(this);
        LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, locationRequest, locationListener);
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
        if (lastLocation != null) {
            new StringBuilder("last age ").append(System.currentTimeMillis() - lastLocation.getTime());
            new StringBuilder("last lat, lng ").append(lastLocation.getLatitude()).append(",")
                    .append(lastLocation.getLongitude());
            // Only a fix under 60000 ms old reaches LocationHelper: one taken 45 s ago is used,
            // one from 90 s ago is dropped.
            if (lastLocation != null && System.currentTimeMillis() - lastLocation.getTime() < 60000L) {
                LocationHelper.onNewLocation(lastLocation);
                new StringBuilder("curr age ").append(System.currentTimeMillis() - lastLocation.getTime());
                new StringBuilder("curr lat, lng ").append(lastLocation.getLatitude()).append(",")
                        .append(lastLocation.getLongitude());
            }
        }
    }

    /**
     * Fallback when the Play services client fails. It takes the location service from the last
     * Main, lets LocationHelper pick its provider, then removes the helper's listener and re-adds
     * it with 0 ms and 0 m limits so every fix is delivered. Errors in either step are swallowed,
     * and the result is 1 in every case.
     */
    private static int restartLocationUpdates() {
        LocationHelper.locationManager = (LocationManager) activity.getSystemService("location");
        LocationHelper.updateProvider();
        try {
            LocationHelper
                    .getLocationManager(activity)
                    .removeUpdates(LocationHelper.getInstance(activity).listener);
        } catch (Exception e) {
        }
        try {
            LocationHelper.locationManager.requestLocationUpdates(LocationHelper.provider, 0L, 0.0F,
                    LocationHelper.getInstance(activity).listener);
        } catch (Exception e) {
        }
        return 1;
    }

    @Override
    public final void onConnectionSuspended(int cause) {

    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        // Falls back to platform location updates.
        restartLocationUpdates();
    }

    /**
     * Built once from the application context, so it holds no activity.
     */
    public static WifiManager getWifiManager() {
        if (wifiManager == null)
            wifiManager = (WifiManager) MyApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager;
    }

    /**
     * Opens the "default" file once and caches it in preferences.
     */
    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Returns imei or fallbackCode according to exposeImei; the result is null when the chosen
     * field was never set.
     */
    public static String getDeviceCode() {
        String code = null;
        if (exposeImei) {
            code = imei;
        } else {
            code = fallbackCode;
        }
        return code;
    }

    /**
     * Caches the first Resources asked for; onCreate later replaces the cache with its own
     * getResources().
     */
    public static Resources getAppResources(Context context) {
        if (appResources == null) {
            appResources = context.getResources();
        }
        return appResources;
    }

    /**
     * Like getAppResources, but takes the context from Tab_Overview, which must have one when the
     * cache is empty.
     */
    public static Resources getDefaultResources() {
        if (appResources == null) {
            appResources = Tab_Overview.getMainContext().getResources();
        }
        return appResources;
    }

    // Google Play services related
    GoogleApiClient apiClient;

    /**
     * This activity receives both connection callbacks; the client connects only when onStart
     * calls connect.
     */
    private synchronized void buildApiClient() {
        this.apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    private LocationRequest locationRequest;
    /**
     * Theme chosen in onCreate; onResume compares it with the current setting to detect a change.
     */
    int themeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final SharedPreferences prefs = getSharedPreferences("default",
                Context.MODE_PRIVATE);
        // The chained assignment updates MigrationState and the local in one step.
        boolean isMigrated = MigrationState.migrated = prefs.getBoolean("migratedToNdc", MigrationState.migrated);
        if (!isMigrated) {
            MigrationState.migrated = true;
            // Stores auto_export both in the static autoExport and in the data-collection
            // settings.
            DataCollectionSettings.setAutoExport(autoExport = prefs.getBoolean("auto_export", false));
            SendingSettings.SendingMode sendingMode = SendingSettings.SendingMode.WIFI_PRIORITIZED;
            // With wifi_upload false, the stored upload_pref defaults to THREE_G (3), otherwise to
            // INTELLIGENT (1); an unknown stored number throws, and the empty catch leaves
            // INTELLIGENT.
            wifiUpload = prefs.getBoolean("wifi_upload", true);
            uploadPreference = UploadPreference.INTELLIGENT;
            try {
                if (!wifiUpload) {
                    uploadPreference = UploadPreference.fromValue(prefs
                            .getInt("upload_pref",
                                    UploadPreference.THREE_G.value));
                } else {
                    uploadPreference = UploadPreference.fromValue(prefs
                            .getInt("upload_pref",
                                    UploadPreference.INTELLIGENT.value));
                }
            } catch (Exception e) {
            }
            // INTELLIGENT becomes WIFI_PRIORITIZED, WIFI_ONLY stays Wi-Fi only, and THREE_G always
            // allows 3G.
            switch (uploadPreference) {
            case INTELLIGENT:
                sendingMode = SendingSettings.SendingMode.WIFI_PRIORITIZED;
                break;
            case WIFI_ONLY:
                sendingMode = SendingSettings.SendingMode.WIFI_ONLY;
                break;
            case THREE_G:
                sendingMode = SendingSettings.SendingMode.ALWAYS_ALLOW_3G;
                break;
            default:
                break;
            }
            SendingSettings.SendingController.setMode(sendingMode);
            // commit writes synchronously, so the flag is saved before the migration task starts.
            prefs.edit().putBoolean("migratedToNdc", true)
                    .commit();
            final ResultsRefresher.MigrationTask sharingSettings = new ResultsRefresher.MigrationTask(this);
            sharingSettings.execute(new Void[0]);
        }
        // Runs on every create, migrated or not.
        DataCollectionSettings.initialize();
        // Google Play services related:
        locationRequest = LocationRequest.create();
        // Parameters that onConnected uses when it starts fused updates.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30000L);
        locationRequest.setFastestInterval(5000L);
        // Built here but connected later, in onStart.
        buildApiClient();
        themeId = DeviceFlags.getThemeId(this);
        setTheme(themeId);

        preferences = getSharedPreferences("default", Context.MODE_PRIVATE);

        // Set early, since restartLocationUpdates and checkFirstUseDialogs read this field.
        activity = this;
        DeviceModeUtil.init(this);

        super.onCreate(savedInstanceState);

        boolean fuck_ = MyApplication.debug;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(
                    getAppResources(this).getColor(R.color.osm_blue_alpha));
            getSupportActionBar().setElevation(0.0F);
        }

        appResources = getResources();
        // A large_screen resource of true switches to the split layout and landscape.
        portraitPhone = !appResources.getBoolean(R.bool.large_screen);
        setRequestedOrientation(portraitPhone
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Two map views are inflated without a parent; this activity forwards create, resume,
        // pause, destroy, low-memory and save calls to both.
        mapViewOne = (MapView) getLayoutInflater().inflate(
                R.layout.raw_mapview_demo, null);

        mapViewTwo = (MapView) getLayoutInflater().inflate(
                R.layout.raw_mapview_demo, null);

        Tab_Overview.mainActivity = this;

        // Static fields survive activity recreation, so the stores, preferences and system
        // services load once per process while these stay set.
        if (androidVersion == null || dataStore == null) {
            initSingletons(this);
            // A new WifiNetwork for the connection state each time the singletons are rebuilt.
            DataConnectionState.wifiNetwork = new WifiNetwork();

            lastTimestamp = 0L;

            // Reset together with lastTimestamp and the retry count for a fresh process.
            FieldsHolder.initialized = false;
            DataConnectionState.retryCount = 0;

            // If reading fails before the inner try, the outer catch falls back to first-use
            // values with sending switched on.
            try {
                new StringBuilder("SharedPref read 2 ").append(
                        System.currentTimeMillis());
                // Both keys default to true, so a fresh install takes the first-use paths.
                firstUse = preferences.getBoolean("first_use", true);
                firstUse1 = preferences.getBoolean("first_use1", true);
                try {
                    sendData = preferences.getBoolean("send_data", true);
                    clientCode = preferences.getString("client_code", "TST");
                    exposeImei = preferences.getBoolean("expose_imei", false);
                    autoExportWifi = preferences.getBoolean("auto_export_wifi",
                            false);

                    // Fixed values rather than preferences: 172800000 ms is 48 hours between stats
                    // uploads, and the UI update interval is 3000 ms.
                    uploadIntervalMs = 172800000;
                    DataConnectionState.minUploadRows = 600;
                    refreshIntervalSeconds = 600;
                    DataConnectionState.updateIntervalMs = 3000L;
                    shownWeatherMessage = preferences.getBoolean(
                            "shown_weathersignal_message", false);
                    firstUseTemp = preferences.getBoolean("first_use_temp", true);
                    // Same upload_pref mapping as the migration; here an unknown value throws into
                    // the inner catch, which skips every read after this one in the block,
                    // loadPreferences included.
                    if (!(wifiUpload = preferences.getBoolean("wifi_upload", true))) {
                        uploadPreference = UploadPreference
                                .fromValue(preferences.getInt("upload_pref",
                                        UploadPreference.THREE_G.value));
                    } else {
                        uploadPreference = UploadPreference
                                .fromValue(preferences.getInt(
                                        "upload_pref",
                                        UploadPreference.INTELLIGENT.value));
                    }
                    // showing_cells and rated are read here; onSessionEnd and checkFirstUseDialogs
                    // write them back.
                    showingCells = preferences.getBoolean("showing_cells", true);
                    rated = preferences.getBoolean("rated", false);
                    new StringBuilder("SharedPref read 3 ").append(
                            System.currentTimeMillis());
                    lastUpdateCurrent = preferences.getLong("last_update_current",
                            0L);
                    loadPreferences(preferences);
                    autoCentre = preferences.getBoolean("auto_centre", false);
                    // Overrides the 600 set above, leaving 900 seconds.
                    refreshIntervalSeconds = 900;
                    DataConnectionState.minUploadRows = 600;
                    upgradeRequestCounter = preferences.getInt("request_ugrade_ctr",
                            upgradeRequestCounter);
                    firstUseTime = preferences.getLong("first_use_time", 0L);
                    minUploadRows = 50;
                    // clientCode defaults to "TST", so the write-back happens unless the stored
                    // code is empty.
                    if (!clientCode.equals("")) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("client_code", clientCode);
                        editor.putBoolean("expose_imei", exposeImei);
                        editor.apply();
                    }
                } catch (Exception e) {
                    boolean fuck_2 = MyApplication.debug;
                }
                // Only the in-memory time is set here; checkFirstUseDialogs saves it along with
                // the first-start defaults.
                if (firstUse) {
                    firstUseTime = System.currentTimeMillis();
                }
            } catch (Exception e) {
                firstUse = true;
                firstUse1 = true;
                sendData = true;
                sendDataBackground = true;
            }
            // Records the version the user joined with; commit writes it before start-up goes on.
            if (firstUse) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("join_app_version", "3.94");
                editor.commit();
            }
            boxedFlagB = true;
            AndroidVersion.setModel(Build.MODEL);
            // The system services fetched here serve getWifiManager and AndroidVersion.init for
            // the whole process.
            wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            AndroidVersion.init(
                    (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE),
                    wifiManager);
            boolean fuck_3 = MyApplication.debug;
        }

        // Small screens hide the action bar. Other screens show the app name, with clientCode
        // appended unless a "(" appears after the first character: "App" becomes "App TST", "App
        // (X)" stays as is, and "(X) App" gets the code.
        if (getDefaultResources().getBoolean(R.bool.small_screen)) {
            getSupportActionBar().hide();
        } else {
            String appName = getDefaultResources().getString(R.string.app_name);
            if (appName.indexOf("(") <= 0) {
                appName += " " + clientCode;
            }
            getSupportActionBar().setTitle(appName);

        }

        // The map views get onCreate only above API 8 with Play services available; errors in each
        // are swallowed, so one failure does not skip the other.
        if (AndroidVersion.sdkVersion > 8) {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                try {
                    mapViewOne.onCreate(savedInstanceState);
                } catch (Exception e) {
                }
                try {
                    mapViewTwo.onCreate(savedInstanceState);
                } catch (Exception e) {
                }
            }
        }

        // API levels 11 to 13 get their own layout and plain text tab labels.
        boolean honeycomb = AndroidVersion.sdkVersion == 11 || AndroidVersion.sdkVersion == 12
                || AndroidVersion.sdkVersion == 13;

        if (!portraitPhone) {
            // large screen layout
            fragmentManager = getSupportFragmentManager();
            // Split layout: overview on the left, speed test on the right, and two buttons that
            // swap each pane.
            setContentView(R.layout.large_tablet_main);

            // split-screen tablet:
            showFragment(R.id.fragment_left, getOverviewFragment());
            showFragment(R.id.fragment_right, getSpeedFragment());

            reportButton = (Button) findViewById(R.id.go_to_report);
            reportButton.setOnClickListener(new ReportToggleListener(this));
            statsButton = (Button) findViewById(R.id.go_to_stats);
            statsButton.setOnClickListener(new StatsToggleListener(this));

        } else {
            // Phone layout, with a TabHost driven by the pager.
            DeviceModeUtil.reset();
            if (honeycomb) {
                setContentView(R.layout.tabs_honeycomb);
            } else {
                setContentView(R.layout.tabs_nonhoneycomb_alpha);
            }

            boolean fuck_6 = MyApplication.debug;

            TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
            if (AndroidVersion.sdkVersion > 11) {
                tabWidget.setDividerDrawable(R.drawable.clear);
            }
            tabHost = (TabHost) findViewById(android.R.id.tabhost);
            // setup is needed before tabs are added to a TabHost found by id.
            tabHost.setup();

            PartialViewPager pager = (PartialViewPager) findViewById(R.id.pager);

            tabPagerAdapter = new TabPagerAdapter(this, tabHost, pager);

            // The order fixes the indices used elsewhere: Overview 0, Speed 1, Stats 2, Rank (map)
            // 3 and Report 4. onResume sends coverage links to 3, and selectSpeedTab uses 1.
            if (!honeycomb) {
                tabPagerAdapter.addTab(
                        tabHost.newTabSpec("Overview").setIndicator(
                                TabIndicatorFactory.create(R.string.overview, this)),
                        Tab_Overview.class);
                tabPagerAdapter.addTab(tabHost.newTabSpec("Speed")
                        .setIndicator(TabIndicatorFactory.create(R.string.speed, this)),
                        Tab_SpeedTest.class);
                tabPagerAdapter.addTab(
                        tabHost.newTabSpec("Stats").setIndicator(
                                TabIndicatorFactory.create(R.string.graph, this)),
                        Tab_Stats.class);
                tabPagerAdapter.addTab(
                        tabHost.newTabSpec("Rank").setIndicator(
                                TabIndicatorFactory.create(R.string.coverage, this)),
                        Tab_Mapview_Google.class);
                tabPagerAdapter.addTab(
                        tabHost.newTabSpec("Report").setIndicator(
                                TabIndicatorFactory.create(R.string.report, this)),
                        Tab_Report.class);

            } else {

                tabPagerAdapter.addTab(
                        tabHost.newTabSpec("Overview").setIndicator(
                                appResources.getString(R.string.overview)),
                        Tab_Overview.class);
                tabPagerAdapter.addTab(tabHost.newTabSpec("Speed").setIndicator(
                        appResources.getString(R.string.speed)),
                        Tab_SpeedTest.class);
                tabPagerAdapter.addTab(tabHost.newTabSpec("Stats").setIndicator(
                        appResources.getString(R.string.graph)),
                        Tab_Stats.class);
                tabPagerAdapter.addTab(tabHost.newTabSpec("Rank").setIndicator(
                        appResources.getString(R.string.map)),
                        Tab_Mapview_Google.class);
                tabPagerAdapter.addTab(
                        tabHost.newTabSpec("Report").setIndicator(
                                appResources.getString(R.string.report)),
                        Tab_Report.class);

            }
            // Restores the tab tag saved by onSaveInstanceState.
            if (savedInstanceState != null) {
                tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
            }

            // Replaces the adapter's own page listener, as the pager keeps only one.
            pager.setOnPageChangeListener(new TabPageChangeListener(this));
        }

        // Pixel size and density of the display, read after the layout is set.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        density2 = metrics.density;
        // The charts (CustHourBarGraph, CustPieChartView, CustBarGraph2Series, CustCompassView) read it as density.
        density = metrics.density;

        displayWidth = screenWidth;
        displayHeight = screenHeight;
        layoutWidth = screenWidth;
        layoutHeight = screenHeight;
    }

    /**
     * Split layout only, because reportButton is set only there. Flips the left pane between
     * report and overview, and the button then names the other choice, "overview" while the report
     * shows.
     */
    public static void toggleReportFragment() {
        reportShown = !reportShown;
        reportButton.setText(reportShown ? R.string.overview : R.string.report);
        BaseTabFragment fragment;
        if (reportShown) {
            if (reportFragment == null) {
                reportFragment = new Tab_Report();
            }
            fragment = reportFragment;
        } else {
            fragment = getOverviewFragment();
        }
        showFragment(R.id.fragment_left, fragment);
    }

    /**
     * Same for the right pane, stats or speed test, with the button naming the pane it would
     * switch to.
     */
    public static void toggleStatsFragment() {
        statsShown = !statsShown;
        statsButton.setText(statsShown ? R.string.speed : R.string.graph);
        BaseTabFragment fragment;
        if (statsShown) {
            if (statsFragment == null) {
                statsFragment = new Tab_Stats();
            }
            fragment = statsFragment;
        } else {
            fragment = getSpeedFragment();
        }
        showFragment(R.id.fragment_right, fragment);
    }

    private static Tab_Overview getOverviewFragment() {
        if (overviewFragment == null) {
            overviewFragment = new Tab_Overview();
        }
        return overviewFragment;
    }

    private static Tab_SpeedTest getSpeedFragment() {
        if (speedFragment == null) {
            speedFragment = new Tab_SpeedTest();
        }
        return speedFragment;
    }

    /**
     * Replaces the pane's fragment with a slide animation, tagged with the pane id as text; it
     * needs fragmentManager, which only the split layout sets.
     */
    private static void showFragment(int anchor, Fragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slidein, R.anim.slideout);
        ft.replace(anchor, fragment, String.valueOf(anchor));
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        int currentTheme = themeId;
        DeviceFlags.reloadTheme(this);
        if (currentTheme != DeviceFlags.themeIdFor(DeviceFlags.themeSetting.intValue())) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(
                    getPackageName());
            Toast.makeText(this, getString(R.string.change_theme),
                    Toast.LENGTH_LONG).show();
            PendingIntent launchIntent = PendingIntent.getActivity(this,
                    123456, intent, 268435456);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100L,
                    launchIntent);
            System.exit(0);
        }

        // Inflates fresh map views if they were cleared.
        if (AndroidVersion.sdkVersion > 8) {
            if (mapViewOne == null) {
                mapViewOne = (MapView) getLayoutInflater().inflate(
                        R.layout.raw_mapview_demo, null);
                mapViewTwo = (MapView) getLayoutInflater().inflate(
                        R.layout.raw_mapview_demo, null);
            }
        }
        if (AndroidVersion.sdkVersion > 8) {
            try {
                mapViewOne.onResume();
            } catch (Exception e) {
            }
            try {
                mapViewTwo.onResume();
            } catch (Exception e) {
            }
        }
        // Asks the home-screen widget to refresh when one is enabled; failures are ignored.
        try {
            if (MyApplication.widgetEnabled) {
                Intent intent = new Intent(SignalWidget.WIDGET_UPDATE_ACTION);
                SignalWidget.refreshRequested = false;
                sendBroadcast(intent);
            }
        } catch (Exception e) {
        }
        // Clears two of the app's notifications once the screen is shown.
        NotificationManager notifManager = (NotificationManager) Tab_Overview.getMainContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.cancel(87345824);
        notifManager.cancel(87345825);
        AndroidVersion.appVisible = true;
        // Re-registers the orientation listener on each resume; onPause unregisters it.
        registerSensorListener(Tab_Overview.getMainContext());
        // launchUri keeps the data while the intent's copy becomes "ignore", which the routing
        // below skips, so a later resume of the same intent does nothing.
        try {
            launchUri = getIntent().getData();
            // replaced so that resuming from background ignores the original data
            getIntent().setData(Uri.parse("ignore"));
        } catch (Exception e) {
        }

        if (launchUri != null) {
            String uriString = launchUri.toString();
            // An http link opens the map tab when it mentions coverage maps or networks or is the
            // site's root; any other http link opens Overview. The split layout has no tabs, so
            // nothing changes there.
            if (uriString.length() > 3
                    && uriString.substring(0, 4).equals("http")) {
                if (tabHost == null) {
                    // the split layout has no tabs to select
                } else if (uriString.contains("network-coverage-maps")
                        || uriString.contains("networks")
                        || uriString.equals("http://coverage.example/")
                        || uriString.equals("http://coverage.example")) {
                    tabHost.setCurrentTab(3);
                } else {
                    tabHost.setCurrentTab(0);
                }
            } else if (uriString.equals("data_sharing")) {

                // Cleared so only this resume acts on it.
                launchUri = Uri.parse("ignore");

                // Settings open only when fastest background sending is on.
                if (sendDataBgFastest) {
                    startActivity(new Intent(this, SettingsActivityNew.class));
                }
            } else if (uriString.equals("dropped_call")) {
                // Marks a dropped call as pending, clears its notification and opens the report
                // screen.
                AndroidVersion.droppedCallPending = true;
                notifManager.cancel(87326000);
                startActivity(new Intent(this, DroppedCall.class));
            } else if (!uriString.equals("ignore")) {
                try {
                    tabHost.setCurrentTab(Integer.parseInt(launchUri.toString()
                            .substring(13, 14)));
                } catch (Exception e) {
                }
            }
        }
        // The speed-test notification: the Speed tab, and a test once the tab's view is laid out.
        if ("RUN_SPEEDTEST".equals(getIntent().getAction())) {
            // Clearing the action keeps a later resume from starting another test.
            getIntent().setAction(null);
            selectSpeedTab();
            // Posting to the decor view defers the click until after the pending layout pass, when
            // the test button exists.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.do_test_accurate).performClick();
                }
            });
        }
    }

    /**
     * Index 1 is the Speed tab; nothing happens in the split layout.
     */
    public static void selectSpeedTab() {
        if (tabHost != null) {
            tabHost.setCurrentTab(1);
        }
    }

    @Override
    public void onStart() {
        final UiUpdateTask uiUpdateTask = new UiUpdateTask();
        Routine.Builder builder = Routine.builder();
        builder.name = "ui_update_routine";
        builder.priority = 1;
        Routine.Builder routineBuilder = builder.addMeasurement(
                uiUpdateTask,
                new EventSchedule(
                        ScheduleManager.Event.SCREEN_ON,
                        0L,
                        500L
                ))
                .addStopCondition(
                    StopConditions.forEvent(
                            ScheduleManager.Event.SCREEN_OFF
                    )
                );
        routineBuilder.persistent = false;
        RoutineManager.addRoutine(routineBuilder.build());
        // Starts every registered routine, not only this one.
        RoutineManager.startAll();
        DataConnectionState.start(this);

        // An http launch link sets launchedFromLink, which suppresses the first-use and rating
        // dialogs.
        launchUri = getIntent().getData();
        if (launchUri != null) {
            String uri = launchUri.toString();
            if (uri.length() > 3 && uri.substring(0, 4).equals("http")) {
                launchedFromLink = true;
            }
        }
        DeviceModeUtil.init(activity);
        AnalyticsTracker.start(this);
        // Connecting leads to onConnected or onConnectionFailed.
        if (apiClient != null) {
            apiClient.connect();
        }
        sessionStartTime = System.currentTimeMillis();

        new StringBuilder().append(System.currentTimeMillis());
        AndroidVersion.appVisible = true;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        long nowTimestamp = System.currentTimeMillis();
        // Reuses the saved measurement id, or the current time when none is saved; onSessionEnd
        // saves it back.
        AndroidVersion.measurementId = preferences.getLong("measurement_id",
                nowTimestamp); // for measurement id
        AndroidVersion.startSession();
        super.onStart();
        Window window = getWindow();
        // Runs on every start, so the session counter grows once per onStart.
        checkFirstUseDialogs(this, this);
        ActivityCounter.count++;
    }

    @Override
    public void onStop() {
        if (MyApplication.widgetEnabled || MyApplication.wallpaperActive) {
            Intent serviceIntent = new Intent(this, UiUpdaterService.class);
            startService(serviceIntent);
        }
        if (reportDroppedCalls) {
            Intent callDropAlertServiceIntent = new Intent(this,
                    CallDropAlertService.class);
            startService(callDropAlertServiceIntent);
        }

        // Matches the name given in onStart.
        RoutineManager.removeRoutine("ui_update_routine");

        DataConnectionState.stop();

        super.onStop();
        if (apiClient != null) {
            // Disconnects only a client that is connected or connecting.
            if (apiClient.isConnected() || apiClient.isConnecting()) {
                apiClient.disconnect();
            }
        }
        AnalyticsTracker.stop();
        ActivityCounter.count--;

        // StopRunnable runs on the main thread one second after stop.
        final Runnable r = new StopRunnable(this);
        Handler h = new Handler(getMainLooper());
        h.postDelayed(r, 1000L);
        final NetworkStatsHelper networkStatsHelper = NetworkStatsHelper
                .getInstance(Tab_Overview.getMainContext());
        // Runs the stats task once uploadIntervalMs has passed since its last update: with a last
        // update at time T, it runs from T + 172800000 on.
        if (System.currentTimeMillis() >= NetworkStatsHelper
                .getLastUpdateTime() + uploadIntervalMs) {
            NetworkStatsHelper.listener = new NetworkStatsListener(
                    networkStatsHelper);
            networkStatsHelper.task.execute(new Void[0]);
        }
        BackgroundTasks.schedule(Tab_Overview.getMainContext());
    }

    /**
     * Each store is constructed and closed at once, so later users start from a closed handle;
     * onSessionEnd opens cellsDatabase itself before use. The sensor store's helper is closed, and
     * the store marked closed, when its database is missing or open.
     */
    public static void initSingletons(Context context) {
        dataStore = new DataStore(context);
        dataStore.close();
        resultsRefresher = ResultsRefresher.getInstance(context);
        resultsRefresher.close();
        cellsDatabase = new CellsDatabase(context);
        cellsDatabase.close();
        sensorStore = new SensorStore(context);
        if (sensorStore.database == null || sensorStore.database.isOpen()) {
            SensorStore.isOpen = false;
            sensorStore.helper.close();
        }
        serviceHelper = new ServiceHelper(context);
        serviceHelper.close();
    }

    /**
     * Lazily built from Tab_Overview's context and closed straight after.
     */
    public static Collector getCollector() {
        if (collector == null) {
            collector = new Collector(Tab_Overview.getMainContext());
            collector.close();
        }
        return collector;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (AndroidVersion.sdkVersion > 8) {
            try {
                mapViewOne.onDestroy();
            } catch (Exception e) {
            }
            try {
                mapViewTwo.onDestroy();
            } catch (Exception e) {
            }
        }
        boolean fuck_ = MyApplication.debug;
    }

    @Override
    public void onPause() {
        try {
            Tab_Overview.sensorManager
                    .unregisterListener(Tab_Overview.sensorListener);
            lastSensorPause = System.currentTimeMillis();
        } catch (Exception e) {
        }
        if (AndroidVersion.sdkVersion > 8) {
            try {
                mapViewOne.onPause();
                mapViewTwo.onPause();
            } catch (Exception e) {
            }

        }
        super.onPause();
    }

    @SuppressLint("NewApi")
    public static void registerSensorListener(Context context) {
        try {
            Tab_Overview.sensorManager
                    .unregisterListener(
                            Tab_Overview.sensorListener,
                            Tab_Overview.sensorManager
                                    .getDefaultSensor(Sensor.TYPE_ORIENTATION));
        } catch (Exception e) {
        }
        Tab_Overview.sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        Tab_Overview.sensorListener = new OrientationListener();
        Tab_Overview.sensorManager.registerListener(
                Tab_Overview.sensorListener,
                Tab_Overview.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Empty object passed to each feedback button listener and to the close listener.
     */
    static final class FeedbackHolder {
        private FeedbackHolder() {
        }

    }

    /**
     * After a possible one-time reset, it may show in turn the weather message, the rating or
     * feedback dialog and the first-start dialog. Each is skipped when the app was launched from a
     * link, and the session counter grows by one per call.
     */
    public static void checkFirstUseDialogs(Context context, Activity activity) {
        getPreferences(context);
        AndroidVersion.appVisible = true;

        // One-time reset: marks first_use_temp done, saves wifi_upload as true, sets INTELLIGENT
        // uploads and loads the widget and wallpaper flags.
        if (firstUseTemp && !launchedFromLink) {
            boolean fuck = MyApplication.debug;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_use_temp", false);

            editor.putBoolean("wifi_upload", true);
            uploadPreference = UploadPreference.INTELLIGENT;

            MyApplication.widgetEnabled = preferences.getBoolean("widget_active", false);
            MyApplication.wallpaperActive = preferences
                    .getBoolean("wallpaper_active", false);

            editor.commit();
        }
        // Shown only after the rating prompt has happened, in English builds, and not yet in this
        // process; shownWeatherMessage is set in memory here, not saved.
        if (!launchedFromLink
                && context.getResources().getBoolean(R.bool.in_english)
                && rated
                && firstUseFlag
                && !shownWeatherMessage) {
            Long currTime = System.currentTimeMillis();
            // wait two weeks
            if (firstUseTime + 1209600000L < currTime) {
                AppState.showWeatherSignalMessage(context, activity);
                shownWeatherMessage = true;
            }
        }

        // increment & save session number
        int sessionNr = preferences.getInt("session_nr", 0);
        // session_nr counts calls to this method; commit saves it before the rating check reads
        // it.
        sessionNr++;
        preferences.edit().putInt("session_nr", sessionNr).commit();

        if (!rated && firstUseFlag && !launchedFromLink) {
            if (context != null) {
                // With firstUseTime two days back and sessionNr 6, the second clause holds and the
                // dialog shows; with sessionNr 5 it waits until seven days have passed. The &&
                // binds before the ||.
                Long currTime = System.currentTimeMillis();
                // wait one week, or one day and more than 5 sessions
                if (firstUseTime + 604800000L < currTime
                        || firstUseTime + 86400000L < currTime
                        && 5 < sessionNr) {
                    // English builds get the three-button feedback dialog, which needs context to
                    // be an Activity and Main.activity to be set; other builds get the rate
                    // dialog.
                    if (getDefaultResources().getBoolean(
                            R.bool.in_english)) {
                        FeedbackHolder holder = new FeedbackHolder();
                        if (Main.activity != null) {
                            RelativeLayout rl = (RelativeLayout) ((Activity) context)
                                    .getLayoutInflater().inflate(
                                            R.layout.appfeedback_dialog,
                                            null);

                            final AlertPopup alertdialog = new AlertPopup(context);
                            FeedbackCloseListener positive = new FeedbackCloseListener(
                                    holder, alertdialog);
                            Button itsgreat = (Button) rl
                                    .findViewById(R.id.its_great);
                            itsgreat.setOnClickListener(new FeedbackGreatListener(holder, context, alertdialog));

                            Button its_good_but = (Button) rl
                                    .findViewById(R.id.its_good_but);
                            its_good_but.setOnClickListener(new FeedbackGoodButListener(holder, context, alertdialog));
                            Button ive_found_a_bug = (Button) rl
                                    .findViewById(R.id.ive_found_a_bug);
                            ive_found_a_bug.setOnClickListener(new FeedbackBugListener(holder, context, alertdialog));

                            alertdialog.configure(true,
                                    0,
                                    R.string.hows_raltatia, // Title
                                    true, // has a positive button
                                    null,
                                    rl, 0,
                                    null,
                                    R.string.close, // negative button
                                    positive,
                                    0,
                                    null);
                            alertdialog.show();
                        }

                    } else { // rate the app dialog box
                        final AlertPopup alertdialog = new AlertPopup(context);
                        alertdialog
                                .setupMessage(R.string.rate_message, // Message
                                        R.string.rate_title, // Title
                                        true,
                                        R.string.rate,
                                        new RateListener(activity), // positive button
                                        R.string.cancel,
                                        new RateCancelListener(
                                                alertdialog), // negative button
                                        0, null);
                        alertdialog.show();
                    }
                    // Marked as rated whichever dialog was chosen, even when the feedback dialog
                    // was not shown, so neither is offered again.
                    rated = true;
                    SharedPreferences.Editor editor = getPreferences(context)
                            .edit();
                    editor.putBoolean("rated", true);
                    editor.commit();
                }
            }
        }
        // The first-start dialog, after which the default sharing and upload settings and the
        // first-use time are written.
        if (firstUse1 && !launchedFromLink) {
            boolean fuck = MyApplication.debug;
            // <first time dialog>
            firstStartDialog = new AlertPopup(context);

            FirstStartPositiveListener positive = new FirstStartPositiveListener(
                    context, activity);
            firstStartDialog.setupMessage(R.string.on_first_start_message,
                    R.string.on_first_start_title, false, R.string.positive_button,
                    positive, R.string.cancel, new FirstStartCancelListener(
                            activity), R.string.sharing,
                    new FirstStartSharingListener(activity,
                            context));

            // Shown before the defaults are saved; the flags are cleared at once, so the dialog
            // appears a single time even if it is dismissed.
            firstStartDialog.show();

            firstUse1 = false;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_use", false);
            editor.putBoolean("first_use1", false);
            editor.putBoolean("battle_mode", false);
            editor.putBoolean("send_data", true);
            editor.putBoolean("wifi_upload", true);
            editor.putBoolean("send_data_background", true);
            editor.putBoolean("send_data_bg_faster", false);
            editor.putBoolean("send_data_bg_fastest", false);
            editor.putBoolean("widget_active", false);
            editor.putInt("wifi_update_time_ui", 3000);
            // Saves DataConnectionState's row limit, which is 600 after onCreate.
            editor.putInt("min_upload_rows", DataConnectionState.minUploadRows);
            editor.putLong("first_use_time", firstUseTime);
            editor.commit();
        }
        boolean fuck = MyApplication.debug;
        // Asks the overview to refresh.
        Tab_Overview.refreshPending = true;
        if (!inForeground) {
            boolean fuck4 = MyApplication.debug;
            Handler uiHandler = new Handler(context.getMainLooper());
        } else {
            boolean fuck3 = MyApplication.debug;
        }
    }

    /**
     * The container holds one menu at a time: the old one gets a slide-up animation and is
     * removed, and the new one slides down in.
     */
    public static void AddOrChangeMenu(View view) {
        if (menuContainer.getChildCount() > 0) {
            View replaced = menuContainer.getChildAt(0);
            Animation outgoing = AnimationUtils.loadAnimation(Tab_Overview.getMainContext(),
                    R.anim.slideup);
            replaced.startAnimation(outgoing);
            menuContainer.removeAllViews();
        }
        menuContainer.setVisibility(View.VISIBLE);
        if (menuLayoutParams != null) {
            menuContainer.addView(view, menuLayoutParams);
        } else {
            menuContainer.addView(view);
        }
        Animation incoming = AnimationUtils.loadAnimation(Tab_Overview.getMainContext(),
                R.anim.slidedown);
        view.startAnimation(incoming);
    }

    /**
     * Same lazy, closed-after-build pattern as getCollector.
     */
    public static ServiceHelper getServiceHelper() {
        if (serviceHelper == null) {
            serviceHelper = new ServiceHelper(Tab_Overview.getMainContext());
            serviceHelper.close();
        }
        return serviceHelper;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /** The background scan runs while the user shares data in the background (sendDataBackground). */
    public static boolean isBackgroundScanEnabled(Context context) {
        return context.getSharedPreferences("default", Context.MODE_PRIVATE)
                .getBoolean("send_data_background", true);
    }

    /**
     * PreferenceLoader runs first; the sending and notification flags are then read before the
     * sharing level is applied.
     */
    public static void loadPreferences(SharedPreferences prefs) {
        PreferenceLoader.load(Tab_Overview.getMainContext());

        sendDataBackground = prefs.getBoolean("send_data_background", true);
        sendDataBgFaster = prefs.getBoolean("send_data_bg_faster", sendDataBgFaster);
        sendDataBgFastest = prefs.getBoolean("send_data_bg_fastest", false);
        AndroidVersion.minRssiNotificationThreshold = prefs.getInt(
                "min_rssi_notification_threshold", 1);
        notifyDeadCells = prefs.getBoolean("notify_me_at_deadcells",
                false);
        notifyDataLoss = prefs.getBoolean("notify_me_at_dataloss",
                false);
        notifyDataLoss = prefs.getBoolean("notify_me_at_dataloss",
                false);
        // Defaults to on unless AndroidVersion marks dropped calls as unsupported.
        reportDroppedCalls = prefs.getBoolean("report_dropped_calls",
                !AndroidVersion.droppedCallsUnsupported);
        AndroidVersion.noteType = prefs.getInt("note_type", 1);
        // applies the correct collection mode
        DataSharingSettings.applySharingLevel(false);
        new StringBuilder("send_data_bg_fastest ").append(sendDataBgFastest);
        new StringBuilder("setRunSpeed ").append(DataSharingSettings
                .getSharingLevel());

    }

    /**
     * Ends a session: it unregisters listeners and the UI receiver, trims the CellsAPI table,
     * saves the cell display flag and the measurement id, stops the connection state and refreshes
     * the widgets. Each cleanup step ignores its own errors.
     */
    public static void onSessionEnd() {
        launchUri = null;
        try {
            Tab_Overview.sensorManager
                    .unregisterListener(Tab_Overview.sensorListener);
        } catch (Exception e) {
        }
        try {
            Tab_Overview.sensorManager
                    .unregisterListener(Tab_Overview.sensorListener);
        } catch (Exception e) {
        }

        try {
            Tab_Overview.getMainContext().unregisterReceiver(
                    uiReceiver);
        } catch (Exception e) {
        }
        try {
            if (cellsDatabase == null) {
                cellsDatabase = new CellsDatabase(Tab_Overview
                        .getMainContext());
            }
            cellsDatabase.open();
            try {
                // keep the CellsAPI table from growing beyond 2000 rows
                SQLiteStatement statement_0 = cellsDatabase.db
                        .compileStatement("SELECT COUNT(*) FROM CellsAPI;");
                int count;
                try {
                    count = (int) statement_0.simpleQueryForLong();
                } finally {
                    statement_0.close();
                }
                // Above 2000 rows, it deletes those whose _id is below the _id at offset 200
                // (LIMIT 200,1) in SQLite's scan order. With 2150 rows numbered 1 to 2150, that
                // row has _id 201, so ids 1 to 200 go and 1950 remain.
                if (count > 2000) {
                    cellsDatabase.db
                            .execSQL("DELETE FROM CellsAPI WHERE _id< (SELECT _id FROM CellsAPI LIMIT 200,1)");
                }
            } finally {
                // Closed in finally, so the database is released even when the count or the delete
                // fails.
                cellsDatabase.close();
            }
        } catch (Exception e) {
        }

        if (preferences == null) {
            preferences = Tab_Overview.getMainContext().getSharedPreferences(
                    "default", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        // just_first_use is cleared once, the first time a session ends with sending on.
        if (preferences.getBoolean("just_first_use", true) && sendData) {
            editor.putBoolean("just_first_use", false);

        }
        editor.putBoolean("showing_cells", showingCells);
        // Saves the id loaded in onStart for the next session.
        editor.putLong("measurement_id", AndroidVersion.measurementId);
        editor.apply();
        DataConnectionState.stop();
        SignalWidget.updateWidgets(MyApplication.getAppContext());
        new StringBuilder("widget is active? ").append(MyApplication.widgetEnabled);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (firstStartDialog != null) {
                if (firstStartDialog.isShowing()) {
                    firstStartDialog.dismiss();
                }
            }
            super.onKeyDown(keyCode, event);
            b = true;
        } else {
            super.onKeyDown(keyCode, event);
            b = false;
        }
        return b;
    }

    static Bitmap getSignalBarsBitmap(int phoneSignalStrength) {
        // The key joins WifiNetwork's key for the strength with a fixed suffix, so every strength
        // that maps to the same key shares one bitmap.
        String hashKey = WifiNetwork.keyFor(phoneSignalStrength) + "falsetrue";

        Bitmap result = bitmapCache.get(hashKey);

        // On a cache miss, the bars view is drawn with SignalBars' count and the bitmap is cached.
        if (result == null) {
            CustBarsView signalView = new CustBarsView(
                    Tab_Overview.getMainContext(), 100,
                    65, false, true);
            signalView.setNrCellSignalBars(SignalBars.barsFor(phoneSignalStrength, ""));
            signalView.setTrans(true);
            signalView.setSecured(false);

            result = signalView.getBitmap();
            bitmapCache.put(hashKey, result);
        }
        return result;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        boolean fuck = MyApplication.debug;

        if (AndroidVersion.sdkVersion > 8) {
            if (mapViewOne != null) {
                mapViewOne.onLowMemory();
            }

            if (mapViewTwo != null) {
                mapViewTwo.onLowMemory();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabHost != null) {
            outState.putString("tab", tabHost.getCurrentTabTag());
        }
        if (AndroidVersion.sdkVersion > 8) {
            try {
                mapViewOne.onSaveInstanceState(outState);
                mapViewTwo.onSaveInstanceState(outState);
            } catch (Exception e) {
            }
        }
    }

}
