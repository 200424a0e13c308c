/*
 * Runs the main dashboard screen of a cell and Wi‑Fi signal tracker. onCreate measures the screen,
 * picks the tablet or phone layout, starts the monitors when there is no session state, loads
 * preferences into static fields and binds views into static fields. Other classes read those
 * static fields, and the static helpers here change them when switching between cell and Wi‑Fi
 * mode or when computing the bearings toward the serving tower and router. onStart shows the
 * first‑use and rating dialogs and launches the startup task. onStop saves state, stops sensing or
 * uploads, and starts or stops the background scan service. The static helpers dereference views,
 * so onCreate must have run before they are called.
 */
package com.veltalix.raltatia.library;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.dialogs.DialogBuilder;
import com.veltalix.raltatia.library.cells.CellInfo;

import java.util.Calendar;

/**
 * Keeps nearly all of its state in public static fields so that other screens and services can
 * read it without a reference to the activity. That state outlives any single activity instance
 * and is overwritten each time onCreate runs.
 */
public class MainDash extends Activity {
    /**
     * Holds the slide‑in panels. When the back key is pressed while this holds a child, the panel
     * is cleared instead of the activity being left.
     */
    public static LinearLayout holder;
    public static boolean showingHexView;
    public static long firstUseTime;
    public static boolean ratePromptShown;
    public static RelativeLayout wifiActiveLayout, wifiOffLayout;
    public static LinearLayout wifiDisconnectedLayout;
    public static RelativeLayout overlayLayout;
    /**
     * onCreate reorders screenHeight and screenWidth to match the orientation. longSide and
     * shortSide come from the display and are swapped on tablets, so on a tablet longSide holds
     * the smaller side.
     */
    public static int screenHeight, screenWidth, longSide, shortSide, scaledWidth, scaledHeight;
    public static float density;
    public static Resources resources;
    public static boolean isTablet;
    public static Context appContext;
    public static boolean appVisible = true;
    public static Uri intentData;
    public static ListView wifiListView;
    public static UploadMode uploadMode;
    static Button toggleWifiButton;
    static ProgressBar progressBar;
    public static boolean showingCells = true;
    public static boolean uiReady = false;
    private static StatusView loadingView = null;
    public static String versionTag;
    public static boolean showTowerWarningDialog = true;
    public static boolean startupStarted = false;
    private static WifiBarsView wifiBarsView;
    public static TrackerView trackerView;
    private static LinearLayout wifiBarsLayout;
    private static TextView towerDirection, towerDirectionTablet;
    private static BroadcastReceiver screenReceiver;
    private static LinearLayout.LayoutParams contentLayoutParams;
    /**
     * lastUpdateCurrent is read from preferences in onCreate and written back in onStop.
     */
    public static long lastUpdateTime, lastUpdateCurrent;
    /**
     * Both intervals are loaded in onCreate with defaults of 1800000 and 50.
     */
    public static int minUpdateTimeCellsDb;
    public static int minCellsDbUpdateTime;
    public static WifiManager wifiManager;
    public static int lastBearing;
    public static AppSettings sessionState = null;
    public static int cellBearing;
    public static int wifiBearing;
    public static int cellSignal;
    public static boolean battleMode = false;
    public static boolean autoCentre = true;
    public static boolean wifiUpload = false;
    public static boolean widgetActive = true;
    public static boolean autoExport = false, autoExportWifi = false;
    public static boolean rated = false;
    public static boolean cacheEnabled = false;
    public static boolean firstUse, firstUseSecond, firstUseTemp;
    public static TextView deviceIdText;
    public static TextView networkNameText;
    public static TextView networkTypeText;
    public static TextView phoneTypeText;
    public static TextView phoneBearingText;
    public static TextView signalBearingText;
    public static TextView rssiText;
    public static TextView signalDistanceText;
    public static TextView ssidText;
    public static TextView macAddressText;
    public static TextView ipAddressText;
    public static TextView linkSpeedText;
    public static TextView wifiStrengthText;
    public static TextView wifiLatText;
    public static TextView wifiLngText;
    public static TextView accuracyText;
    public static TextView signalStrengthText;
    public static ImageView toggleImage;
    public static SensorManager sensorManager;
    public static SensorEventListener sensorListener;
    public static ConnectivityManager connectivityManager;
    /**
     * Upload and lookup endpoints start with these defaults. onCreate replaces most of them with
     * values stored in preferences when those exist.
     */
    public static String saveCellsUrl = "http://www.upload-host.example/sigmaps/save3.php";
    public static String saveIpUrl = "http://www.upload-host.example/sigmaps/save_ip.php";
    public static String saveWifiUrl = "http://www.upload-host.example/sigmaps/save_wifi3.php";
    public static String saveSpeedUrl = "http://www.upload-host.example/sigmaps/save_speed.php";
    public static String speedTestUrl = "http://upload-host.example/sigmaps/speed_test_folder/speed_test.php";
    public static String getAntsUrl = "http://upload-host.example/dev/ants/getdata.php";
    /**
     * Selects which location lookup is used for each network type. Both values can be overridden
     * from preferences in onCreate.
     */
    public static int cdmaLocationApi = 0, gsmLocationApi = 1;
    public static int upgradeRequestCounter = 0;
    public static int messageCounter = 0;
    public static String apiUrl = "http://www.upload-host.example/sigmaps/get_tower_locn.php";
    public static int minUploadRowsCells = 1000;
    public static final Boolean enabledFlag = true;
    public static Boolean googleMapsAvailable = true;
    public static boolean notifyDeadCells = false;
    public static boolean pendingFlag = false;
    public static boolean sendData = true, sendDataBackground = true, sendDataBgFaster = false, sendDataBgFastest = false;
    public static int wifiUpdateTimeUi;
    public static boolean cellsUpdatePending = false;
    /**
     * Set by updateBearings and copied into Tab_Overview. A false value means the matching bearing
     * should not be shown.
     */
    public static boolean wifiBearingValid = false, cellBearingValid = false;

    /**
     * Recomputes the screen bearing from the current location to the serving cell tower and to the
     * Wi‑Fi source. Tower coordinates are in microdegrees and are divided by 1000000 before
     * comparison. A tower counts as valid only when it is not at 0,0 and lies within 2 degrees of
     * the device in both latitude and longitude. For example, a tower latitude of 51500000 gives
     * 51.5, and against a device at 49.0 the gap is 2.5, so the tower is rejected.
     */
    public static void updateBearings() {
        try {
            cellBearingValid = !(Tab_Overview.cellInfo.towerLocation().isAt(GeoPoints.fromDegrees(0.0, 0.0))) &&
                    (!(Math.abs((Tab_Overview.cellInfo.towerLocation().latitude / 1000000) - (LocationTracker.location.getLatitude())) > 2.0)) &&
                    (!(Math.abs((Tab_Overview.cellInfo.towerLocation().longitude / 1000000) - (LocationTracker.location.getLongitude())) > 2.0)) &&
                    Tab_Overview.cellInfo.towerLocation() != null;
            // The validity flag is published even when it is false, so the overview can hide a
            // stale bearing.
            Tab_Overview.cellBearingValid = cellBearingValid;
            if (cellBearingValid) {
                Point location = Tab_Overview.toScreenPoint(LocationTracker.location);
                Point tower = Tab_Overview.toScreenPoint(Tab_Overview.cellInfo.towerLocation());
                // Converts the atan2 angle between the two screen points to degrees and subtracts
                // it from 90 on phones or from 0 on tablets. Example: a tower directly to the
                // right (dx 50, dy 0) has an atan2 of 0, which gives 90 on a phone and 0 on a
                // tablet. A tower directly below (dx 0, dy 50) gives 90 degrees, so the phone
                // bearing is 0.
                int bearing = (int) ((AppSettings.isTablet ? 0f : 90f) - (float) (Math.atan2(tower.y - location.y, tower.x - location.x) * 180d / Math.PI));
                cellBearing = bearing;
                Tab_Overview.cellBearingDisplay = cellBearing;
            }
        } catch (Exception e) {
            // Any failure, such as having no location fix yet, marks the cell bearing invalid but
            // leaves the last cellBearing value in place.
            cellBearingValid = false;
        }
        try {
            // The Wi‑Fi check uses the same 2 degree window as the cell check. Its bearing always
            // uses the 90 offset, with no tablet case.
            GeoPoint wifiTower = ScanController.signalInfo.location();
            wifiBearingValid = !(wifiTower.isAt(GeoPoints.fromDegrees(0.0, 0.0))) &&
                    (!(Math.abs((wifiTower.latitude / 1000000) - (LocationTracker.location.getLatitude())) > 2.0)) &&
                    (!(Math.abs((wifiTower.longitude / 1000000) - (LocationTracker.location.getLongitude())) > 2.0)) &&
                    wifiTower != null;
            Tab_Overview.wifiBearingValid = wifiBearingValid;
            if (wifiBearingValid) {
                Point location = Tab_Overview.toScreenPoint(LocationTracker.location);
                Point tower = Tab_Overview.toScreenPoint(wifiTower);
                int bearing = (int) (90f - (float) (Math.atan2(tower.y - location.y, tower.x - location.x) * 180d / Math.PI));
                wifiBearing = bearing;
                Tab_Overview.wifiBearingDisplay = wifiBearing;
            }
        } catch (Exception e) {
            wifiBearingValid = false;
            // Unlike the cell path, a failure here also resets the bearing to -999.
            wifiBearing = -999;
        }
    }

    /**
     * Feeds the signal bars. In cell mode the value is converted by CellInfo.fromSignal, and in
     * Wi‑Fi mode it is passed as a float to SignalInfo.fromLevel. Callers must therefore pass a
     * value that matches the current showingCells mode.
     */
    private static void updateSignal(int value) {
        if (showingCells)
            wifiBarsView.setLevel(CellInfo.fromSignal(value));
        else
            wifiBarsView.setSignalInfo(SignalInfo.fromLevel((float) value));
        // Forces the bars to redraw with the new level.
        wifiBarsView.invalidate();
    }

    /**
     * Flips between cell and Wi‑Fi display and does nothing when the app is Wi‑Fi only. If the
     * cell overlay was showing, it is hidden and the matching Wi‑Fi panel is chosen by
     * updateOverlayVisibility. If any Wi‑Fi panel was showing, all three are hidden and the cell
     * overlay is shown. If nothing was visible, nothing becomes visible. The label, the bars and
     * the strength text are then rewritten for the new mode.
     */
    public static void toggleCellsWifi(Context context) {
        if (!AppSettings.wifiOnly) {
            showingCells = !showingCells;
            updateToggleIcon();
            if (overlayLayout.getVisibility() == View.VISIBLE) {
                overlayLayout.setVisibility(View.INVISIBLE);
                updateOverlayVisibility();
            } else if (wifiActiveLayout.getVisibility() == View.VISIBLE ||
                    wifiDisconnectedLayout.getVisibility() == View.VISIBLE ||
                    wifiOffLayout.getVisibility() == View.VISIBLE) {
                wifiActiveLayout.setVisibility(View.INVISIBLE);
                wifiDisconnectedLayout.setVisibility(View.INVISIBLE);
                wifiOffLayout.setVisibility(View.INVISIBLE);
                overlayLayout.setVisibility(View.VISIBLE);
            }
            TextView towerDir;
            // Tablets and screens whose long side exceeds 600 px use the tablet direction label,
            // and the other label is hidden.
            if (AppSettings.isTablet || MainDash.longSide > 600) {
                towerDir = towerDirectionTablet;
                towerDirection.setVisibility(View.INVISIBLE);
            } else {
                towerDir = towerDirection;
                towerDirectionTablet.setVisibility(View.INVISIBLE);
            }
            if (!showingCells) {
                Toast.makeText(context, resources.getString(R.string.switching_on_wifi),
                        Toast.LENGTH_SHORT).show();
                towerDir.setText(resources.getString(R.string.router_direction));
                if (ScanController.signalInfo != null) {
                    updateSignal(ScanController.signalInfo.signalStrength());
                    signalStrengthText.setText(resources.getString(R.string.signal_strength)
                            + ScanController.signalInfo.signalStrength() + " dBm");
                } else {
                    signalStrengthText.setText(resources.getString(R.string.signal_strength)
                            + resources.getString(R.string.n_a));
                    // With no Wi‑Fi reading, -200 is passed so the bars show an empty level.
                    updateSignal(-200);
                }
            } else {
                towerDir.setText(resources.getString(R.string.tower_direction));
                Toast.makeText(context, resources.getString(R.string.switching_on_cells),
                        Toast.LENGTH_SHORT).show();
                updateSignal(Tab_Overview.cellInfo.signalLevel());
                // A cellSignal of 99 is shown as not available. Otherwise the percentage comes
                // from the current cell info, not from cellSignal.
                String value = cellSignal == 99 ? resources.getString(R.string.n_a)
                        : Tab_Overview.cellInfo.signalPercent() + "%";
                signalStrengthText.setText(resources.getString(R.string.signal_strength)
                        + value);
            }
            // The map overlay is shown or hidden only when the caller is one of the two map
            // contexts, and it matches the new mode.
            if (context == Tab_Mapview_Openstreet.mapContext || context == MapHelper.instance) {
                if (MainDash.showingCells)
                    MapHelper.show();
                else
                    MapHelper.hide();
            }
        }
    }

    /**
     * Registers a new compass listener on the orientation sensor at UI rate. Each call replaces
     * sensorListener, and onStop unregisters only the most recent one.
     */
    public static void registerSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new CompassListener();
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(
                Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
    }

    // shows or hides the panel that belongs to the current mode
    static void toggleOverlay() {
        // In cell mode the overlay flips between shown and hidden, and any visible Wi‑Fi panel is
        // hidden so that only the cell panel can remain.
        if (showingCells) {
            if (overlayLayout.getVisibility() == View.INVISIBLE) {
                overlayLayout.setVisibility(View.VISIBLE);
            } else {
                overlayLayout.setVisibility(View.INVISIBLE);
            }
            if (wifiActiveLayout.getVisibility() == View.VISIBLE) {
                wifiActiveLayout.setVisibility(View.INVISIBLE);
            }
            if (wifiDisconnectedLayout.getVisibility() == View.VISIBLE) {
                wifiDisconnectedLayout.setVisibility(View.INVISIBLE);
            }
            if (wifiOffLayout.getVisibility() == View.VISIBLE) {
                wifiOffLayout.setVisibility(View.INVISIBLE);
            }
        } else if (wifiActiveLayout.getVisibility() == View.VISIBLE) {
            // In Wi‑Fi mode the first visible Wi‑Fi panel is hidden. Only when none is visible
            // does updateOverlayVisibility choose one to show.
            wifiActiveLayout.setVisibility(View.INVISIBLE);
        } else if (wifiDisconnectedLayout.getVisibility() == View.VISIBLE) {
            wifiDisconnectedLayout.setVisibility(View.INVISIBLE);
        } else if (wifiOffLayout.getVisibility() == View.VISIBLE) {
            wifiOffLayout.setVisibility(View.INVISIBLE);
        } else {
            // Shows exactly the Wi‑Fi panel that matches the current scan state.
            updateOverlayVisibility();
        }
    }

    /**
     * Leaves exactly one of the three Wi‑Fi panels visible. The active panel is shown when
     * scanning is in Wi‑Fi mode with a reading, the disconnected panel when it is in Wi‑Fi mode
     * without a reading, and the off panel when it is not in Wi‑Fi mode.
     */
    static void updateOverlayVisibility() {
        if (ScanController.wifiMode) {
            if (ScanController.signalInfo != null) {
                wifiActiveLayout.setVisibility(View.VISIBLE);
                wifiOffLayout.setVisibility(View.INVISIBLE);
                wifiDisconnectedLayout.setVisibility(View.INVISIBLE);
            } else {
                wifiActiveLayout.setVisibility(View.INVISIBLE);
                wifiOffLayout.setVisibility(View.INVISIBLE);
                wifiDisconnectedLayout.setVisibility(View.VISIBLE);
            }
        } else {
            wifiActiveLayout.setVisibility(View.INVISIBLE);
            wifiOffLayout.setVisibility(View.VISIBLE);
            wifiDisconnectedLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The icon shows the mode currently displayed.
     */
    private static void updateToggleIcon() {
        toggleImage.setImageResource(showingCells ? R.drawable.cells_on : R.drawable.wifi_on);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Clears the session and UI update flags before any monitor or view is created.
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.AppTheme);
        Tab_Overview.updateUi = false;
        Main.sessionActive = false;
        AppSettings.appVisible = true;
        // The same Resources object is stored on both classes, because static helpers in each look
        // up strings through it.
        Main.resources = resources = getResources();
        appContext = this;
        Background_scan.serviceContext = this;
        AppLifecycle.attach(this);
        // Screen size is measured only when no earlier instance in this process has already stored
        // a positive height.
        boolean getDimensions;
        try {
            if (screenHeight > 0)
                getDimensions = false;
            else
                getDimensions = true;
        } catch (Exception e) {
            getDimensions = true;
        }
        if (getDimensions) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            density = displayMetrics.density;
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;
        }
        // If the measurement still gave zero, the metrics activity is launched and the display is
        // read once more.
        if (screenHeight == 0) {
            Intent intent = new Intent(this, GetMetricsActivity.class);
            startActivity(intent);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            density = displayMetrics.density;
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;
        }
        // determine whether the device should use tablet interface
        try {
            // Chooses tablet mode when density times the sum of both sides exceeds 1300. Example:
            // density 1.0 at 480x320 gives 800, so phone and portrait are chosen. Density 2.0 at
            // 1280x720 gives 4000, so tablet and landscape are chosen.
            if (density * (screenHeight + screenWidth) > 1300) {
                AppSettings.isTablet = isTablet = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                AppSettings.isTablet = isTablet = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            Log.e("main", "Could not determine whether tablet or not");
            AppSettings.isTablet = isTablet = false;
        }
        // API Level check. Only tablet interface if Honeycomb or greater
        try {
            // Devices reporting an SDK level below 11 are forced to the phone interface.
            if (Integer.parseInt(Build.VERSION.SDK) < 11)
                AppSettings.isTablet = isTablet = false;
        } catch (Exception e) {
        }
        // order height and width by orientation (landscape vs portrait)
        int size = Math.max(screenHeight, screenWidth);
        // Tablets store the short side as the height, and phones store the long side as the
        // height. Example: 800x1280 becomes height 800 and width 1280 on a tablet, and height 1280
        // and width 800 on a phone.
        int size2 = Math.min(screenHeight, screenWidth);
        if (AppSettings.isTablet) {
            screenHeight = size2;
            screenWidth = size;
        } else {
            screenHeight = size;
            screenWidth = size2;
        }
        AppSettings.setDeviceModel(Build.MODEL);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        Tab_Overview.wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        AppSettings.init(telephonyManager, (WifiManager) getSystemService(Context.WIFI_SERVICE));
        setContentView(R.layout.dashboard);
        // Tiles the bitmap layer of the window background and fades it in over 100 ms. If the
        // background is not built as expected, the failed cast falls through to a plain background
        // resource.
        try {
            TransitionDrawable background = (TransitionDrawable) getWindow().getDecorView().getBackground();
            LayerDrawable ld = (LayerDrawable) background.getDrawable(1);
            BitmapDrawable drawable = (BitmapDrawable) ld.getDrawable(0);
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            background.startTransition(100);
        } catch (Exception e) {
            RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main);
            mainLayout.setBackgroundResource(R.drawable.bg);
        }
        holder = (LinearLayout) findViewById(R.id.v_holder);
        // Unit 1 is density‑independent pixels, so 400 dp is converted to pixels and subtracted
        // from the screen width. Example: at density 1.5 that is 600 px, so a 1280 px width leaves
        // 680 px for content.
        int contentWidth = (int) TypedValue.applyDimension(1, 400, resources.getDisplayMetrics());
        contentWidth = screenWidth - contentWidth;
        contentLayoutParams = new LinearLayout.LayoutParams(contentWidth, WindowManager.LayoutParams.MATCH_PARENT);
        // The cell monitor, data writer, network monitor and location tracking are started only
        // when there is no saved session state.
        if (sessionState == null) {
            MainDash.wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            Main.cellMonitor = new CellMonitor(this);
            Main.cellMonitor.start();
            Main.cellDataWriter = new CellDataWriter(this);
            Main.cellDataWriter.start();
            if (cacheEnabled) {
                try {
                    Tab_Cache.cacheManager = new CacheManager(this);
                    CacheManager.load();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Main.networkMonitor = new NetworkMonitor(this);
            Main.networkMonitor.start();
            MainDash.connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            Main.connectivityManager = connectivityManager;
            LocationTracker.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            LocationTracker.start();
        }
        getWindow().setWindowAnimations(R.anim.nothing);
        // A new empty Wi‑Fi reading is set on each creation, so the panels start in their active
        // state once in Wi‑Fi mode.
        ScanController.signalInfo = new SignalInfo();
        lastUpdateTime = 0;
        UpdateCells.isUpdating = false;
        ScanController.scanCount = 0;
        googleMapsAvailable = true;
        // Reading this field forces its class to load. If the Google Maps library is not present,
        // the resulting error is caught as a Throwable and Google maps are marked unavailable.
        try {
            Context checkAvailable = Tab_Mapview_Google.mapContext;
        } catch (Throwable e) {
            googleMapsAvailable = false;
        }
        // Each setting falls back to its default when its key is absent. If a read throws, the
        // inner catch leaves all settings after that one at their previous values, while the outer
        // catch resets only the first‑use and sending flags.
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("default", 0);
            firstUse = sharedPreferences.getBoolean("first_use", true);
            firstUseSecond = sharedPreferences.getBoolean("first_use1", true);
            try {
                sendData = sharedPreferences.getBoolean("send_data", true);
                sendDataBackground = sharedPreferences.getBoolean("send_data_background", true);
                lastUpdateCurrent = sharedPreferences.getLong("last_update_current", 0);
                battleMode = sharedPreferences.getBoolean("battle_mode", false);
                autoExport = sharedPreferences.getBoolean("auto_export", false);
                autoExportWifi = sharedPreferences.getBoolean("auto_export_wifi", false);
                // 1800000 ms is 30 minutes.
                minUpdateTimeCellsDb = sharedPreferences.getInt("min_update_time_cells_db", 1800000);
                ScanController.minUploadRowsWifi = sharedPreferences.getInt("min_upload_rows_wifi", 1000);
                minUploadRowsCells = sharedPreferences.getInt("min_upload_rows_cells", 1000);
                // The default minimum gap between Wi‑Fi scans is 3000 ms.
                ScanController.minWifiScanInterval = sharedPreferences.getLong("min_interval_between_wifiscans", 3000);
                LocationTracker.lowBgScanIntervalFastest = sharedPreferences.getInt("low_bg_scan_interval_fastest", LocationTracker.lowBgScanIntervalFastest);
                minCellsDbUpdateTime = sharedPreferences.getInt("min_cells_db_update_time", 50);
                AppSettings.rssiNotificationThreshold = sharedPreferences.getInt("min_rssi_notification_threshold", 1);
                rated = sharedPreferences.getBoolean("rated", false);
                showingHexView = sharedPreferences.getBoolean("showing_hex_view", false);
                firstUseTemp = sharedPreferences.getBoolean("first_use_temp", true);
                wifiUpload = sharedPreferences.getBoolean("wifi_upload", true);
                // A stored upload_pref always wins. Only its default depends on wifiUpload, which
                // is THREE_G when Wi‑Fi upload is off and INTELLIGENT otherwise.
                if (!wifiUpload)
                    uploadMode = UploadMode.fromValue(sharedPreferences.getInt("upload_pref", UploadMode.THREE_G.getValue()));
                else
                    uploadMode = UploadMode.fromValue(sharedPreferences.getInt("upload_pref", UploadMode.INTELLIGENT.getValue()));
                showTowerWarningDialog = sharedPreferences.getBoolean("show_tower_warning_dialog", true);
                showingCells = sharedPreferences.getBoolean("showing_cells", true);
                sendDataBgFaster = sharedPreferences.getBoolean("send_data_bg_faster", false);
                sendDataBgFastest = sharedPreferences.getBoolean("send_data_bg_fastest", false);
                Main.mainWifiUpdateTime = wifiUpdateTimeUi = sharedPreferences.getInt("wifi_update_time_ui", 1000);
                Background_scan.widgetActive = sharedPreferences.getBoolean("widget_active", true);
                notifyDeadCells = sharedPreferences.getBoolean("notify_me_at_deadcells", false);
                autoCentre = sharedPreferences.getBoolean("auto_centre", true);
                apiUrl = sharedPreferences.getString("api_url", apiUrl);
                minUploadRowsCells = sharedPreferences.getInt("min_upload_rows_cells", minUploadRowsCells);
                ScanController.minUploadRowsWifi = sharedPreferences.getInt("min_upload_rows_wifi", 1000);
                saveCellsUrl = sharedPreferences.getString("save_cells_url", saveCellsUrl);
                saveSpeedUrl = sharedPreferences.getString("save_speed_url", saveSpeedUrl);
                saveWifiUrl = sharedPreferences.getString("save_wifi_url", saveWifiUrl);
                cdmaLocationApi = sharedPreferences.getInt("cdma_locn_api", cdmaLocationApi);
                gsmLocationApi = sharedPreferences.getInt("gsm_locn_api", gsmLocationApi);
                getAntsUrl = sharedPreferences.getString("get_ants_url", getAntsUrl);
                speedTestUrl = sharedPreferences.getString("speed_test_upload_url", speedTestUrl);
                MainDash.messageCounter = sharedPreferences.getInt("message_ctr", MainDash.messageCounter);
                MainDash.upgradeRequestCounter = sharedPreferences.getInt("request_ugrade_ctr", MainDash.upgradeRequestCounter);
                firstUseTime = sharedPreferences.getLong("first_use_time", 0);
            } catch (Exception e) {

            }
            // On first use the start time is taken from the clock here. The stored first_use_time
            // is written later in onStart from Tab_Overview.startTime.
            if (firstUse)
                firstUseTime = System.currentTimeMillis();
        } catch (Exception e) {
            firstUse = true;
            firstUseSecond = true;
            sendData = true;
            sendDataBackground = true;
        }
        // The app version at join time is recorded once, on first use.
        if (firstUse) {
            SharedPreferences.Editor editor = getSharedPreferences("default", 0).edit();
            editor.putString("join_app_version", "1.22b");
            editor.commit();
        }
        DataSharingSettings.initDefaults();
        Window window = this.getWindow();
        Activity p = this.getParent();
        toggleImage = (ImageView) window.findViewById(R.id.toggle_wifi_cells);
        if (AppSettings.wifiOnly)
            toggleImage.setVisibility(View.INVISIBLE);
        Display display = window.getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        int width = display.getWidth();
        // The tracker height starts at 180 dp in pixels and then gets fixed pixel additions.
        // Example: a phone at density 2 with a 1280 px long side gets 360, plus 50 for density
        // over 1.1, plus 50 for a long side over 600, for a total of 460.
        int trackerHeight = (int) TypedValue.applyDimension(1, 180, resources.getDisplayMetrics());
        scaledWidth = Math.round(screenWidth * density);
        scaledHeight = Math.round(screenHeight * density);
        // Sides come from the actual display. On tablets they are swapped, so longSide is the
        // smaller value, and the 600 px tests below then behave differently from phones.
        if (!AppSettings.isTablet) {
            longSide = Math.max(height, width);
            shortSide = Math.min(height, width);
        } else {
            longSide = Math.min(height, width);
            shortSide = Math.max(height, width);
        }
        Tab_Overview.longSide = longSide;
        Tab_Overview.shortSide = shortSide;
        if (density > 1.1)
            trackerHeight += 50;
        if (AppSettings.isTablet)
            trackerHeight += 180;
        else if (longSide > 600)
            trackerHeight += 50;
        // wifi bars
        if (!AppSettings.isTablet && longSide <= 600)
            wifiBarsLayout = (LinearLayout) window.findViewById(R.id.wifi_bars_placeholder);
        else
            wifiBarsLayout = (LinearLayout) window.findViewById(R.id.wifi_bars_placeholder_tablet);
        // Clears the placeholder so a recreated activity does not stack a second bars view.
        wifiBarsLayout.removeAllViews();
        if (!AppSettings.isTablet && longSide <= 600)
            wifiBarsView = new WifiBarsView(this, 170, 170, false);
        else
            wifiBarsView = new WifiBarsView(this, 240, 240, false);
        wifiBarsLayout.addView(wifiBarsView);
        // Draws an initial level. The value 0 is read through the converter for whichever mode was
        // loaded from preferences.
        updateSignal(0);
        // Extra height is added for density 1 screens whose long side is exactly 800 or 1024 px.
        if (density == 1 && longSide == 800 && AppSettings.isTablet)
            trackerHeight += 10;
        if (density == 1 && longSide == 800 && !AppSettings.isTablet)
            trackerHeight += 180;
        if (density == 1 && longSide == 1024)
            trackerHeight += 250;
        LinearLayout trackerLayout = (LinearLayout) window.findViewById(R.id.tracker);
        LinearLayout.LayoutParams trackerLayoutParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, trackerHeight);
        trackerView = new TrackerView(this, true, screenWidth, screenWidth);
        // The tracker only responds to taps while the tower warning dialog is enabled.
        if (showTowerWarningDialog)
            trackerView.setOnClickListener(new TrackerClickListener(this));
        trackerLayout.addView(trackerView, trackerLayoutParams);
        toggleWifiButton = (Button) window.findViewById(R.id.toggle_wifi);
        toggleWifiButton.setOnClickListener(new WifiToggleListener());
        wifiActiveLayout = (RelativeLayout) window.findViewById(R.id.wifi_active);
        wifiOffLayout = (RelativeLayout) window.findViewById(R.id.wifi_off);
        wifiDisconnectedLayout = (LinearLayout) window.findViewById(R.id.wifi_disconnected);
        progressBar = (ProgressBar) window.findViewById(R.id.pbar);
        signalStrengthText = (TextView) window.findViewById(R.id.strength);
        rssiText = (TextView) window.findViewById(R.id.RSSI);
        // uiReady is set here, before the remaining text views are bound, and set again in
        // onStart.
        uiReady = true;
        deviceIdText = (TextView) window.findViewById(R.id.device_id);
        networkNameText = (TextView) window.findViewById(R.id.network_name);
        networkTypeText = (TextView) window.findViewById(R.id.network_type);
        phoneTypeText = (TextView) window.findViewById(R.id.phone_type);
        phoneBearingText = (TextView) window.findViewById(R.id.phone_bearing);
        signalBearingText = (TextView) window.findViewById(R.id.signal_bearing);
        signalDistanceText = (TextView) window.findViewById(R.id.signal_distance);
        ssidText = (TextView) window.findViewById(R.id.ssid);
        macAddressText = (TextView) window.findViewById(R.id.mac_address);
        ipAddressText = (TextView) window.findViewById(R.id.ip_address);
        linkSpeedText = (TextView) window.findViewById(R.id.linkn_speed);
        wifiStrengthText = (TextView) window.findViewById(R.id.wifi_strength);
        wifiLatText = (TextView) window.findViewById(R.id.wifi_lat);
        wifiLngText = (TextView) window.findViewById(R.id.wifi_lng);
        accuracyText = (TextView) window.findViewById(R.id.accuracy);
        overlayLayout = (RelativeLayout) window.findViewById(R.id.overlay);
        wifiListView = (ListView) window.findViewById(R.id.wifi_list_placeholder);
        // A zero cache colour hint makes the scroll cache transparent, so the tiled background
        // shows through while the list scrolls.
        wifiListView.setCacheColorHint(0);
        towerDirectionTablet = (TextView) window.findViewById(R.id.tower_direction_tablet);
        towerDirection = (TextView) window.findViewById(R.id.tower_direction);
        TextView towerDirTab = (TextView) window.findViewById(R.id.tower_direction_tablet);
        TextView towerDir = (TextView) window.findViewById(R.id.tower_direction);
        // hide the tower direction label that does not fit this screen size
        if ((Math.max(screenHeight, screenWidth) * density) > 1000 ||
                longSide > 600)
            towerDir.setVisibility(View.INVISIBLE);
        else
            towerDirTab.setVisibility(View.INVISIBLE);
        // Each panel opens its own click handler, while the cell overlay and the Wi‑Fi panels
        // share the screen area that toggleOverlay switches.
        overlayLayout.setOnClickListener(new OverlayClickListener());
        wifiOffLayout.setOnClickListener(new CellsClickListener());
        wifiDisconnectedLayout.setOnClickListener(new WifiDisconnectedClickListener());
        wifiActiveLayout.setOnClickListener(new WifiActiveClickListener());
        ImageView info = (ImageView) window.findViewById(R.id.info);
        info.setOnClickListener(new InfoClickListener());
        LinearLayout jumpToCellsWifi = (LinearLayout) window.findViewById(R.id.toggle_wifi_cells_switch);
        jumpToCellsWifi.setOnClickListener(new CellsSwitchClickListener());
        // Sets the toggle icon to match the mode restored from preferences.
        updateToggleIcon();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tab_overview_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the lifecycle helper that was attached in onCreate.
        AppLifecycle.instance.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with a panel open plays the slide‑up animation on the first child, removes all
        // panels at once and consumes the key. Otherwise it performs normal back handling and
        // still reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            holder = (LinearLayout) findViewById(R.id.v_holder);
            try {
                if (holder.getChildCount() > 0) {
                    Animation slideup = AnimationUtils.loadAnimation(this, R.anim.slideup);
                    holder.getChildAt(0).startAnimation(slideup);
                    holder.removeAllViews();
                    return true;
                } else {
                    super.onKeyDown(keyCode, event);
                    return true;
                }
            } catch (Exception e) {
                super.onKeyDown(keyCode, event);
                return true;
            }
        }
        // Other keys get default handling, but false is returned whatever the superclass does.
        super.onKeyDown(keyCode, event);
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only records the new intent's data. onResume reads its value from getIntent instead.
        intentData = intent.getData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean finishes;
        // The info item always opens the field test screen. Other items go to OptionsItemHandler
        // first and reach the superclass only when it does not handle them.
        if (item.getItemId() == R.id.info) {
            Intent infoIntent = new Intent(this, FieldTestMode.class);
            startActivity(infoIntent);
            finishes = true;
        } else {
            if (!OptionsItemHandler.handle(this, item.getItemId(), this))
                finishes = super.onOptionsItemSelected(item);
            else
                finishes = true;
        }
        return (finishes);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // These four items are removed every time the menu is prepared, so they never appear on
        // this screen.
        menu.removeItem(R.id.contact);
        menu.removeItem(R.id.rate);
        menu.removeItem(R.id.help);
        menu.removeItem(R.id.info);
        if (AppSettings.wifiOnly) {
            menu.removeItem(R.id.cells_wifi_toggle);
        } else {
            MenuItem toggle = menu.findItem(R.id.cells_wifi_toggle);
            // The icon shows the current mode, and the title names the mode a tap would switch to.
            toggle.setIcon(!showingCells ? R.drawable.wifi_on : R.drawable.cells_on);
            toggle.setTitle(showingCells ? R.string.wifi_mode : R.string.cells_mode);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((NotificationManager) (MainDash.appContext == null ?
                Background_scan.serviceContext : MainDash.appContext).getSystemService(NOTIFICATION_SERVICE))
                .cancel(87345824);
        AppSettings.appVisible = true;
        // The intent data is replaced with "ignore" after reading, so resuming again with the same
        // intent does not repeat the action.
        intentData = getIntent().getData();
        getIntent().setData(Uri.parse("ignore"));
        if (intentData != null) {
            // A data_sharing request opens the sharing settings only when the fastest background
            // mode is on.
            if (intentData.toString().equals("data_sharing")) {
                intentData = Uri.parse("ignore");
                if (sendDataBgFastest) {
                    Intent intentSharing = new Intent(this, DataSharingSettings.class);
                    startActivity(intentSharing);
                }
            } else if (intentData.toString().equals("ignore")) {

            }
        }
    }

    @Override
    public void onStart() {
        AppSettings.appVisible = true;
        Tab_Overview.updateUi = true;
        Log.d("Main onStart", "VersionedTM.update_UI=true;");
        // The screen on/off receiver registered here is unregistered in onStop. Each onStart must
        // therefore be matched by an onStop, or the register and unregister calls get out of step.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, filter);
        SharedPreferences sharedPreferences = getSharedPreferences("default", 0);
        long measurementId = sharedPreferences.getLong("measurement_id",
                System.currentTimeMillis());
        AppSettings.onActivityStart();
        super.onStart();
        Activity p = this.getParent();
        Window w = this.getWindow();
        AppSettings.appVisible = true;
        SharedPreferences.Editor editor = getSharedPreferences("default", 0).edit();
        // Builds join keys from the first‑use time. Calendar months are zero‑based and both month
        // and week are padded to two digits. For example, week 7 and month index 2 in year Y give
        // Y07 for the week key and Y02 for the month key.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(MainDash.firstUseTime);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int week = cal.get(Calendar.WEEK_OF_YEAR);
        String shortWeek = week + "";
        if (week < 10)
            shortWeek = "0" + week;
        String shortMonth = month + "";
        if (month < 10)
            shortMonth = "0" + month;
        editor.putString("join_year_week", year + shortWeek);
        editor.putString("join_year_month", year + shortMonth);
        editor.putString("join_year", year + "");
        editor.commit();
        AppLifecycle.start();
        // One‑time setup that enables Wi‑Fi upload, sets the intelligent upload policy and reloads
        // the widget flag with a default of false.
        if (firstUseTemp) {
            SharedPreferences sharedPref = getSharedPreferences("default", 0);
            SharedPreferences.Editor editor1 = sharedPref.edit();
            editor1.putBoolean("first_use_temp", false);
            editor1.putBoolean("wifi_upload", true);
            Main.uploadPolicy = UploadPolicy.INTELLIGENT;
            Background_scan.widgetActive = sharedPref.getBoolean("widget_active", false);
            editor1.commit();
        }
        boolean firstUse2 = true;
        SharedPreferences sharedPref2 = this.getSharedPreferences(
                "default", 0);
        try {
            firstUse2 = sharedPref2.getBoolean("first_use2", true);
        } catch (Exception e) {
        }
        // The flag is stored before the issue dialog is shown, so the dialog appears at most once
        // even if it is dismissed unread.
        if (firstUse2) {
            SharedPreferences.Editor editor2 = sharedPref2.edit();
            editor2.putBoolean("first_use2", false);
            editor2.commit();
            if (AppSettings.showIssueDialog) {
                DialogBuilder dialogBuilder = new DialogBuilder(this);
                dialogBuilder.configure(true, R.string.issue_with_s2_det, R.string.issue_with_s2, true,
                        null, R.string.positive_button, new IssuePositiveListener(dialogBuilder),
                        0, null, 0, null);
                dialogBuilder.show();
            }
        }

        // Asks for a rating at most once per process through Main.ratePrompted, and only after
        // 604800000 ms, which is 7 days, have passed since first use. rated is stored as true as
        // soon as the prompt is shown, whatever the user picks.
        if (!Main.ratePrompted && Main.askForRating) {
            Long currentTimeMillis = System.currentTimeMillis();
            // ask for a rating once a week has passed since first use
            if ((firstUseTime + 604800000L) < currentTimeMillis) {
                DialogBuilder dialogBuilder = new DialogBuilder(this);
                dialogBuilder.setContent(R.string.rate_message, R.string.rate_title, true,
                        R.string.cancel, new RateCancelListener(dialogBuilder),
                        R.string.rate, new RateClickListener(p), 0, null);
                dialogBuilder.show();
                SharedPreferences.Editor rateEditor = this.getSharedPreferences("default", 0).edit();
                rateEditor.putBoolean("rated", true);
                rateEditor.commit();
                Main.ratePrompted = true;
            }
        }
        // Shows the first‑start dialog and resets the first‑use, sending, upload and widget
        // preferences to their starting values.
        if (firstUseSecond) {
            DialogBuilder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.setContent(R.string.on_first_start_message, R.string.on_first_start_title,
                    false, R.string.positive_button, new FirstStartPositiveListener(this,
                            dialogBuilder), R.string.cancel, new FirstStartCancelListener(this,
                            p, dialogBuilder), R.string.sharing, new FirstStartSharingListener(this,
                            p, dialogBuilder));
            dialogBuilder.show();
            SharedPreferences.Editor editor1 = this.getSharedPreferences("default", 0).edit();
            editor1.putBoolean("first_use", false);
            editor1.putBoolean("first_use1", false);
            editor1.putBoolean("battle_mode", false);
            editor1.putBoolean("send_data", true);
            editor1.putBoolean("wifi_upload", true);
            editor1.putBoolean("send_data_background", true);
            editor1.putBoolean("send_data_bg_faster", false);
            editor1.putBoolean("send_data_bg_fastest", false);
            editor1.putBoolean("widget_active", false);
            editor1.putInt("wifi_update_time_ui", 1000);
            editor1.putInt("min_upload_rows", ScanController.minUploadRowsWifi);
            editor1.putLong("first_use_time", Tab_Overview.startTime);
            editor1.commit();
        }
        uiReady = true;
        // The startup task runs only when the loading view is absent or hidden and startup has not
        // already begun.
        if ((loadingView == null || loadingView.getVisibility() == View.INVISIBLE) && !startupStarted) {
            StartupTask task = new StartupTask(new MainDash(), this);
            task.execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        intentData = null;
        // Matches the receiver registered in onStart.
        unregisterReceiver(screenReceiver);
        try {
            if (Background_scan.widgetActive) {
                Intent uIntent = new Intent(SignalWidget.updateAction);
                Context context = AppSettings.appVisible ? MainDash.appContext : Background_scan.serviceContext;
                // The widget is told to refresh, with its updating flag cleared first.
                SignalWidget.updating = false;
                MainDash.appContext.sendBroadcast(uIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharingHelper.saveState(this);
        SharedPreferences sharedPreferences = getSharedPreferences("default", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("last_update_current", lastUpdateCurrent);
        // The first stop after install triggers one upload when sending is enabled. just_first_use
        // is then cleared so this happens only once.
        if (sharedPreferences.getBoolean("just_first_use", true) && sendData) {
            UploadTask uploadTask = new UploadTask(false, null, this);
            uploadTask.start(new Void[0]);
            editor.putBoolean("just_first_use", false);
        }
        editor.commit();
        SharedPreferences.Editor editor2 = sharedPreferences.edit();
        // Saves the displayed mode and the current measurement id for the next launch.
        editor2.putBoolean("showing_cells", showingCells);
        editor2.putLong("measurement_id", AppSettings.measurementId);
        editor2.commit();
        try {
            // Statistics are paused unless the graph is active, and a failure to pause is ignored.
            if (!Tab_Graph.graphActive)
                try {
                    Tab_Stats.stats.setPaused(true);
                } catch (Exception e) {
                }
            // Without the fastest background mode, the compass, location updates and sensing are
            // all stopped. With it, sensing continues and only uploads stop.
            if (!sendDataBgFastest) {
                sensorManager.unregisterListener(sensorListener);
                LocationTracker.locationManager.removeUpdates(LocationTracker.locationListener);
                AppSettings.stopSensing();
            } else {
                AppSettings.stopUploads();
            }
            // This reset lets the next onStart launch the startup task again. It is skipped if an
            // earlier step in this block throws.
            startupStarted = false;
        } catch (Exception e) {
        }
        // Marks the app as hidden before the background service decides what to run.
        AppSettings.appVisible = false;
        // The background scan service is started when background sending, the widget or dead‑cell
        // alerts need it, and stopped otherwise.
        if (sendDataBackground || Background_scan.widgetActive || notifyDeadCells) {
            Intent i = new Intent();
            i.setAction("com.veltalix.raltatia.library.Background_scan");
            startService(i);
        } else {
            Intent i = new Intent();
            i.setAction("com.veltalix.raltatia.library.Background_scan");
            try {
                stopService(i);
            } catch (Exception e) {
            }
        }
        // When none of the three features is on, scanning is also stopped directly.
        if (!Background_scan.widgetActive && !sendDataBackground && !notifyDeadCells) {
            Background_scan.stopScan();
        }
    }
}
