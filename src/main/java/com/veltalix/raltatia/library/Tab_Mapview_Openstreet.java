/*
 * Shows an osmdroid map of cell towers and wifi points, coloured by signal strength, with a status
 * bar for the network, tower count and location fix, a radar mode and a layers dialog. Almost all
 * of its state is static and shared with Main, MapTileHelper, OverlayController and Tab_Overview,
 * so the overlay code can reach the map, the views and the icon bitmaps without an activity
 * reference. onCreate decodes every icon and paint and binds the views, so the static helpers
 * below work only after it has run. onStart picks the freshest last-known fix, builds the layers
 * dialog and starts the antenna load and a one-second refresh timer. onResume registers for
 * location updates, and the pause, stop and destroy callbacks undo those steps.
 */
package com.veltalix.raltatia.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;
import com.veltalix.raltatia.library.signal.SignalConverter;

/**
 * Activity whose static fields outlive each instance; a new instance re-binds them in onCreate and
 * onDestroy releases the view references.
 */
public class Tab_Mapview_Openstreet extends Activity {

    /**
     * Public and static so the overlay and listener classes can clear, add to and invalidate the
     * map's overlays directly.
     */
    public static MapView mapView;

    /**
     * Obtained from mapView in onCreate; centerOnLocation and onStart move and zoom the map
     * through it.
     */
    static private MapController mapController;

    /**
     * Paints are rebuilt in onCreate with fixed ARGB colours and text sizes and are read by the
     * overlay drawing code.
     */
    static Paint towerPaint;
    static Paint whiteTextPaint;
    static Paint whiteStrokePaint;
    static Paint smallTextPaint;
    static Paint disconnectedPaint;
    private static Paint blueBorderPaint;
    static Paint greyPaint;
    static Paint blackStrokePaint;

    /**
     * Obtained in onStart and used by onResume, onPause and onDestroy to add and remove the shared
     * location listener.
     */
    public static LocationManager locationManager;
    private static LinearLayout infoBar;

    static TextView connectedStatusView;
    static TextView towerStatusView;
    static TextView gpsStatusView;

    static AlertDialog layersDialog;

    /**
     * Static start value of zero; nothing in this class writes to it.
     */
    public static long lastSeenTime = 0;
    /**
     * Fix chosen in onStart from the GPS and network last-known locations; stays null when neither
     * provider has one, and the readers below catch the resulting exception.
     */
    public static Location lastLocation;
    /**
     * Set to the current activity in onStart and handed to AppState when a menu action is handled.
     */
    public static Context appContext;

    /**
     * Emptied by refreshOverlays while radar is active; an empty list lets the offline-free branch
     * mark cell data as missing.
     */
    private static List overlayItems = new ArrayList();
    private static Drawable spareDrawable1;
    private static Drawable spareDrawable2;
    private static Drawable spareDrawable3;
    private static Drawable spareDrawable4;
    private static Drawable spareDrawable5;
    private static Drawable spareDrawable6;
    private static Drawable spareDrawable7;
    private static Drawable spareDrawable8;
    private static Drawable spareDrawable9;
    private static Drawable spareDrawable10;
    private static Drawable spareDrawable11;

    /**
     * Starts true and is cleared in onStart once a last-known fix has been shown in the status
     * bar.
     */
    static boolean awaitingLocation_ = true;

    private static ImageView spareImageView;
    private static ImageView radarButton;
    private static RelativeLayout spareFrameLayout;

    private static SignalConverter signalSource;

    /**
     * True while no cell or usable wifi data is known; updateStatusIndicators recomputes it and
     * uses it to show the scanning spinner.
     */
    private static boolean noCellData = false;

    private static ProgressBar scanningProgress;
    static AntennaLoadTask antennaLoadTask;
    /**
     * Set when the chosen fix is 250 m or less precise; it shows the alert icon in place of the
     * spinner.
     */
    static boolean impreciseLocation = false;
    private static ImageView radarBackground;

    private static ImageView alertIcon;
    /**
     * Records the Main.showingCells value seen at the last onResume so that a mode change triggers
     * a full overlay rebuild.
     */
    private static boolean lastModeFlag = false;
    private static boolean startupFlag = true;

    Thread backgroundThread = null;
    /**
     * Held per instance so onStart can cancel a timer before scheduling a new one and onStop can
     * cancel it.
     */
    private Timer refreshTimer = null;

    /**
     * Inflates the map layout, sets up the map with the street tile source, a fixed zoom of 16 and
     * a fixed starting centre, then decodes every tower and wifi icon and builds the paints the
     * overlays draw with. It also picks the radar background for the SDK level, shows the one-time
     * network warning, resets the location overlay and radar flags, and installs the location
     * listener. The icon and paint fields must be set here before getTowerBitmap, getWifiBitmap or
     * any overlay draws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapview_openstreet);

        Main.mapVisible = true;
        mapView = (MapView) findViewById(R.id.map);
        mapController = (MapController) mapView.getController();
        mapView.setBuiltInZoomControls(true);
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.setMultiTouchControls(true);

        mapView.getController().setZoom(16);
        mapView.getController().setCenter(new GeoPoint(30266000, -97739000));

        towerStatusView = (TextView) findViewById(R.id.tower_status);
        gpsStatusView = (TextView) findViewById(R.id.gps_status);
        connectedStatusView = (TextView) findViewById(R.id.connected_status);
        scanningProgress = (ProgressBar) findViewById(R.id.scanning);
        alertIcon = (ImageView) findViewById(R.id.alert);

        infoBar = (LinearLayout) findViewById(R.id.info_bar);
        infoBar.setOnClickListener(new InfoBarClickListener(this));

        userBitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.user);

        towerActive1Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.tower_active_1);
        towerActive2Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.tower_active_2);
        towerActive3Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.tower_active_3);
        towerActive4Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.tower_active_4);
        towerActiveFullBitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.tower_active_full);

        towerInactive1Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.tower_inactive_1);
        towerInactive2Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.tower_inactive_2);
        towerInactive3Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.tower_inactive_3);
        towerInactive4Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.tower_inactive_4);
        towerInactiveFullBitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.tower_inactive_full);

        // Icon size is measured from one tower icon and one wifi icon, so the overlay code can
        // offset each drawn icon by its height and half its width.
        towerBitmapHeight = towerActive1Bitmap.getHeight();
        towerBitmapHalfWidth = towerActive1Bitmap.getWidth() / 2;

        wifiActive0Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_active_0);
        wifiActive1Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_active_1);
        wifiActive2Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_active_2);
        wifiActive3Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_active_3);
        wifiActive4Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_active_4);

        wifiInactive0Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_inactive_0);
        wifiInactive1Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_inactive_1);
        wifiInactive2Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_inactive_2);
        wifiInactive3Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_inactive_3);
        wifiInactive4Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_inactive_4);

        wifiActiveL0Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_active_l0);
        wifiActiveL1Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_active_l1);
        wifiActiveL2Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_active_l2);
        wifiActiveL3Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_active_l3);
        wifiActiveL4Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_active_l4);

        wifiInactiveL0Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_inactive_l0);
        wifiInactiveL1Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_inactive_l1);
        wifiInactiveL2Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_inactive_l2);
        wifiInactiveL3Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_inactive_l3);
        wifiInactiveL4Bitmap = BitmapFactory.decodeResource(Main.appResources, R.drawable.wifi_inactive_l4);

        wifiBitmapHeight = wifiActiveL0Bitmap.getHeight();
        wifiBitmapHalfWidth = wifiActiveL0Bitmap.getWidth() / 2;


        whiteTextPaint = new Paint();
        whiteTextPaint.setARGB(255, 255, 255, 255);
        whiteTextPaint.setTextSize(11);
        whiteTextPaint.setFakeBoldText(true);

        blackStrokePaint = new Paint();
        blackStrokePaint.setARGB(100, 0, 0, 0);
        blackStrokePaint.setTextSize(11);
        blackStrokePaint.setStrokeWidth(1.5f);
        blackStrokePaint.setStyle(Paint.Style.STROKE);
        blackStrokePaint.setFakeBoldText(true);

        whiteStrokePaint = new Paint();
        whiteStrokePaint.setARGB(100, 255, 255, 255);
        whiteStrokePaint.setTextSize(11);
        whiteStrokePaint.setStrokeWidth(1.5f);
        whiteStrokePaint.setStyle(Paint.Style.STROKE);
        whiteStrokePaint.setFakeBoldText(true);

        smallTextPaint = new Paint();
        smallTextPaint.setARGB(255, 255, 255, 255);
        smallTextPaint.setFakeBoldText(true);
        smallTextPaint.setTextSize(8);

        greyPaint = new Paint();
        greyPaint.setARGB(150, 170, 170, 170);

        towerPaint = new Paint();
        towerPaint.setARGB(140, 10, 10, 200);
        towerPaint.setStrokeWidth(1.5f);
        towerPaint.setAntiAlias(true);

        disconnectedPaint = new Paint();
        disconnectedPaint.setARGB(140, 200, 10, 10);
        disconnectedPaint.setAntiAlias(true);
        disconnectedPaint.setStrokeWidth(1.5f);
        blueBorderPaint = new Paint();
        blueBorderPaint.setARGB(30, 10, 10, 230);
        blueBorderPaint.setAntiAlias(true);
        blueBorderPaint.setFakeBoldText(true);

        radarBackground = (ImageView) findViewById(R.id.radar_bg);

        // Devices below SDK 8 get the bitmap radar background; newer ones get the XML drawable.
        if (AndroidVersion.sdkVersion < 8) {
            radarBackground.setBackgroundDrawable(Main.appResources.getDrawable(R.drawable.radar_bg3));
        } else {
            radarBackground.setBackgroundDrawable(Main.appResources.getDrawable(R.drawable.radar_bg_xml));
        }
        // Any layout that is not a portrait phone always ends up with the XML background,
        // overriding the SDK choice above.
        if (!Main.portraitPhone) {
            radarBackground.setBackgroundDrawable(Main.appResources.getDrawable(R.drawable.radar_bg_xml));
        }


        spareFrameLayout = (RelativeLayout) findViewById(R.id.radar_points);

        // The warning is skipped on EDGE, GPRS or unknown networks, in offline mode, when
        // skipWarning is set or when cells are not being shown; only the else branch can show it.
        if (Tab_Overview.signalSource.getNetworkType().equalsIgnoreCase("EDGE") || Tab_Overview.signalSource.getNetworkType().equalsIgnoreCase("GPRS") ||
                Tab_Overview.signalSource.getNetworkType().equalsIgnoreCase("unknown type") || AndroidVersion.offlineMode || AndroidVersion.skipWarning
                || !Main.showingCells
                ) {


        } else {
            // Defaults to true, so the warning still shows if reading the preferences throws.
            boolean firstRun = true;
            try {
                final SharedPreferences settings = getSharedPreferences("First_use", Context.MODE_PRIVATE);

                // The "not_shown" key is absent on first use, so getBoolean returns the default
                // true.
                firstRun = settings.getBoolean("not_shown", true);
            } catch (Exception e) {
                // no-op
            }

            if (firstRun) {
                AlertDialog.Builder   builder = new AlertDialog.Builder(this);
                builder.setTitle(Main.appResources.getString(R.string.three_G_warning_header));
                builder.setMessage(Main.appResources.getString(R.string.three_G_warning));

                // The positive button has no listener and only closes the dialog; the negative
                // button hands the choice to ThreeGWarningListener.
                builder.setPositiveButton(Main.appResources.getString(R.string.positive_button), null);

                builder.setNegativeButton(Main.appResources.getString(R.string.three_G_warning_button), new ThreeGWarningListener(this));

                builder.show();



                // Storing false for "not_shown" right after showing makes the dialog appear once
                // per install.
                final SharedPreferences settings = getSharedPreferences("First_use", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("not_shown", false);
                editor.commit();

            }


        }

        // Reuses the signal source owned by Tab_Overview so both screens read the same network
        // data.
        signalSource = Tab_Overview.signalSource;
        // If the source has no location overlay yet, setting a location first gives it one, so the
        // following call does not act on null.
        if (signalSource.getLocationOverlay() == null) {

            signalSource.setLocation(MapTileHelper.toGeoPoint(0.0, 0.0));
        }
        // The user marker is parked at 0,0 until a real fix arrives through the location listener.
        signalSource.getLocationOverlay().setLocation(MapTileHelper.toGeoPoint(0.0, 0.0));
        // Each new instance starts on the street layer with radar off, which the layers dialog in
        // onStart relies on for its checked item.
        MapTileHelper.satelliteMode = false;
        MapTileHelper.radarActive = false;
        radarButton = (ImageView) findViewById(R.id.radar);
        radarButton.setOnClickListener(new RadarClickListener(this));

        updateStatusIndicators();

        // The listener is kept on OverlayController so onResume, onPause and onDestroy register
        // and remove the same object.
        OverlayController.locationListener = new LocationUpdateListener2(this);

    }

    /**
     * Before turning radar on, the map is centred and the overlays for the current mode are
     * rebuilt; the flag is then flipped and refreshRadar shows or hides the radar layer with its
     * fade animation.
     */
    static void toggleRadar(Tab_Mapview_Openstreet activity) {
        if (!MapTileHelper.radarActive) {
            centerOnLocation();
            if (Main.showingCells) {
                OverlayController.refreshSignalOverlays();
            } else {
                OverlayController.refreshCellOverlays();
            }
        }
        MapTileHelper.radarActive = !MapTileHelper.radarActive;
        activity.refreshRadar(true);
    }

    /**
     * Applies the current MapTileHelper.radarActive value to the screen: radar on fades in the
     * background and locks the map, radar off hides it and clears the radar point views.
     * isRadarClick controls only the fade-out animation, so a layer change can hide the radar
     * without animating.
     */
    final void refreshRadar(boolean isRadarClick) {
        if (MapTileHelper.radarActive) {

            Main.mapVisible = true;
            centerOnLocation();
            OverlayController.refreshSignalOverlays();
            if (MapTileHelper.radarActive) {
                AndroidVersion.radarEnabled = true;
            } else {
                AndroidVersion.radarEnabled = false;
            }
            radarBackground.setVisibility(View.VISIBLE);
            radarBackground.startAnimation(AnimationUtils.loadAnimation( this, R.anim.mainfadein));

        } else {
            if (isRadarClick) {
                radarBackground.startAnimation(AnimationUtils.loadAnimation( this, R.anim.mainfadeout));
            }

            Main.mapVisible = true;
            radarBackground.setVisibility(View.INVISIBLE);
            // Removing the radar point views stops stale radar markers from staying over the map
            // once radar is off.
            spareFrameLayout.removeAllViews();
            mapView.invalidate();

        }
        // While radar is on the map is disabled and loses its zoom controls, so panning cannot
        // move it away from the centred position.
        mapView.setEnabled(!MapTileHelper.radarActive);
        mapView.setBuiltInZoomControls(!MapTileHelper.radarActive);
        if (MapTileHelper.radarActive) {
            Toast.makeText(this, Main.appResources.getString(R.string.turn_on_radar), Toast.LENGTH_SHORT).show();

            // Sensor updates are registered only on entering radar; this method never unregisters
            // them.
            Main.registerSensorListener(this);
        }

    }

    /**
     * Called from the layers dialog after satelliteMode has been set; it first switches radar off
     * without the fade-out, then sets the tile source to satellite or street and shows a toast for
     * satellite.
     */
    static void applyMapLayer(Tab_Mapview_Openstreet activity) {
        MapTileHelper.radarActive = false;
        activity.refreshRadar(false);
        try {
            if (MapTileHelper.satelliteMode) {
                mapView.setTileSource(TileSourceFactory.USGS_SAT);
            } else {
                mapView.setTileSource(TileSourceFactory.MAPNIK);
            }
            if (MapTileHelper.satelliteMode) {
                Toast.makeText(activity, Main.appResources.getString(R.string.turn_on_sat), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Set in onCreate from the decoded icons; zero until then.
     */
    private static int towerBitmapHeight;
    private static int wifiBitmapHeight;
    private static int towerBitmapHalfWidth;
    private static int wifiBitmapHalfWidth;


    /**
     * Rebuilds the map overlays and status texts, but only when Main.showingCells is set; in the
     * other mode it returns without changes.
     */
    public static void refreshOverlays() {
        Log.i("mapview", "Referesh overlays");
        if (Main.showingCells) {

            // Clearing first means each call leaves exactly one CellOverlay on the map rather than
            // stacking new ones.
            mapView.getOverlays().clear();

            if (MapTileHelper.radarActive) {
                overlayItems.clear();
            }

            // Holds the cell list lock while the overlay is built so other threads that lock the
            // same list cannot change it meanwhile.
            synchronized (MapTileHelper.cellLocations) {
                Log.d("mapview", "cell_locations2_.size(): " + MapTileHelper.cellLocations.size());
                mapView.getOverlays().add(new CellOverlay(new Tab_Mapview_Openstreet(), MapTileHelper.cellLocations));
                mapView.invalidate();
            }

            synchronized (MapTileHelper.wifiLocations) {
            }

            try {
                MapTileHelper.toGeoPoint(lastLocation.getLatitude(), lastLocation.getLongitude());
            } catch (Exception e) {
                MapTileHelper.toGeoPoint(0.0, 0.0);
            }

            if (!MapTileHelper.radarActive) {
                mapView.invalidate();
            }

            // Example: 4 cell locations, 7 wifi locations, towerCount 3 and a signal source
            // present gives "7" + connected_towers text + "4" + connected_tower text, the larger
            // list size first and the tower count plus one for the serving tower.
            if (OverlayController.towerCount > 0) {
                if (MapTileHelper.wifiLocations.size() > 0) {
                    towerStatusView.setText(Math.max(MapTileHelper.cellLocations.size(), MapTileHelper.wifiLocations.size()) + Main.appResources.getString(R.string.connected_towers) +
                            (OverlayController.towerCount + (Tab_Overview.signalSource == null ? 0 : 1)) +
                            Main.appResources.getString(R.string.connected_tower));
                    noCellData = false;
                    updateStatusIndicators();
                } else {
                    // Towers were counted but none has a wifi location list yet, so only the
                    // unlocated count is shown.
                    towerStatusView.setText(OverlayController.towerCount + Main.appResources.getString(R.string.unlocated_towers));
                }
            } else {
                // With no towers and online, the text is cleared and updateStatusIndicators
                // recomputes noCellData from the location lists, which shows the scanning spinner
                // when both are empty.
                if (!AndroidVersion.offlineMode) {
                    towerStatusView.setText("");
                    if (overlayItems.size() <= 0) {
                        noCellData = true;
                    }
                    updateStatusIndicators();

                } else {
                    towerStatusView.setText("");

                }

            }

            // ASU is turned into dBm as asu * 2 - 113, so an ASU of 20 shows -73dBm; the cell ID
            // is left out in offline mode.
            connectedStatusView.setText(Tab_Overview.signalSource.getNetworkName() + " " + Tab_Overview.signalSource.getNetworkType() + " " + (Tab_Overview.signalSource.getAsu() * 2 - 113) + "dBm " + Tab_Overview.signalSource.getAsu() + "asu " + (AndroidVersion.offlineMode ? "" : (" CID:" + Tab_Overview.signalSource.getCellId())));

        }
    }

    // Picks the tower icon for the given signal level (asu)
    static Bitmap getTowerBitmap(boolean active, int level) {
        // Levels 0 to 2 map to icon 1, 3 to 5 to icon 2, 6 to 12 to icon 3, 13 to 19 to icon 4 and
        // 20 to 33 to the full icon; anything above 33 falls back to icon 1, so 25 gives full and
        // 99 gives icon 1. The active flag selects the active or inactive set with the same
        // thresholds.
        return active ? level < 3 ? towerActive1Bitmap : level < 6 ? towerActive2Bitmap : level < 13 ? towerActive3Bitmap
                : level < 20 ? towerActive4Bitmap : level > 33 ? towerActive1Bitmap : towerActiveFullBitmap
                : level < 3 ? towerInactive1Bitmap : level < 6 ? towerInactive2Bitmap : level < 13 ? towerInactive3Bitmap
                : level < 20 ? towerInactive4Bitmap : level > 33 ? towerInactive1Bitmap : towerInactiveFullBitmap;
    }

    // Picks the wifi icon for the given signal strength (dBm)
    static Bitmap getWifiBitmap(boolean active, boolean useLIcons, int rssi) {
        Bitmap bitmap;
        if (!useLIcons) {
            // Thresholds apply lowest first: below -95 dBm is icon 0, below -80 icon 1, below -65
            // icon 2, below -50 icon 3, below 0 icon 4, and 0 or above falls back to icon 0. For
            // example -70 gives icon 2 and -40 gives icon 4.
            bitmap = active ? rssi < -95 ? wifiActive0Bitmap : rssi < -80 ? wifiActive1Bitmap : rssi < -65 ? wifiActive2Bitmap
                    : rssi < -50 ? wifiActive3Bitmap : rssi < 0 ? wifiActive4Bitmap : rssi > 0 ? wifiActive0Bitmap : wifiActive0Bitmap
                    : rssi < -95 ? wifiInactive0Bitmap : rssi < -80 ? wifiInactive1Bitmap : rssi < -65 ? wifiInactive2Bitmap
                    : rssi < -50 ? wifiInactive3Bitmap : rssi < 0 ? wifiInactive4Bitmap : rssi > 0 ? wifiInactive0Bitmap : wifiInactive0Bitmap;
        } else if (active) {
            // The L icon set uses the same thresholds as the plain set, with 0 dBm or above also
            // giving icon 0.
            bitmap = rssi < -95 ? wifiActiveL0Bitmap : rssi < -80 ? wifiActiveL1Bitmap : rssi < -65 ? wifiActiveL2Bitmap
                    : rssi < -50 ? wifiActiveL3Bitmap : rssi < 0 ? wifiActiveL4Bitmap : wifiActiveL0Bitmap;
        } else {
            // Readings below -95 skip this block and readings of 0 or above pass every test, so
            // both end on icon 0 below; -60 returns icon 3 directly.
            if (rssi >= -95) {
                if (rssi < -80) {
                    return wifiInactiveL1Bitmap;
                }
                if (rssi < -65) {
                    return wifiInactiveL2Bitmap;
                }
                if (rssi < -50) {
                    return wifiInactiveL3Bitmap;
                }
                if (rssi < 0) {
                    return wifiInactiveL4Bitmap;
                }
            }
            bitmap = wifiInactiveL0Bitmap;
        }
        return bitmap;
    }

    // Builds a hexagon around the given point, smaller when small is set
    static Path getHexagonPath(Point point, boolean small) {
        // Returns a closed six-point outline, two vertices on the horizontal axis at the radius
        // and four at top and bottom at the half side. For a large hexagon at (100,100) the
        // vertices are (114,100), (107,86), (93,86), (86,100), (93,114) and (107,114); a small one
        // uses 8 and 4 instead of 14 and 7.
        int radius;
        if (small) {
            radius = 8;
        } else {
            radius = 14;
        }
        int halfSide;
        if (small) {
            halfSide = 4;
        } else {
            halfSide = 7;
        }
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(point.x + radius, point.y);
        path.lineTo(point.x + halfSide, point.y - radius);
        path.lineTo(point.x - halfSide, point.y - radius);
        path.lineTo(point.x - radius, point.y);
        path.lineTo(point.x - halfSide, point.y + radius);
        path.lineTo(halfSide + point.x, point.y + radius);
        path.lineTo(point.x + radius, point.y);
        path.close();
        return path;
    }


    /**
     * Decoded in onCreate and null before it runs; getTowerBitmap and getWifiBitmap choose among
     * them by signal level.
     */
    static Bitmap towerActive1Bitmap;
    static Bitmap towerActive2Bitmap;
    static Bitmap towerActive3Bitmap;
    static Bitmap towerActive4Bitmap;
    static Bitmap towerActiveFullBitmap;
    static Bitmap towerInactive1Bitmap;
    static Bitmap towerInactive2Bitmap;
    static Bitmap towerInactive3Bitmap;
    static Bitmap towerInactive4Bitmap;
    static Bitmap towerInactiveFullBitmap;

    static Bitmap wifiActive0Bitmap;
    static Bitmap wifiActive1Bitmap;
    static Bitmap wifiActive2Bitmap;
    static Bitmap wifiActive3Bitmap;
    static Bitmap wifiActive4Bitmap;
    static Bitmap wifiInactive0Bitmap;
    static Bitmap wifiInactive1Bitmap;
    static Bitmap wifiInactive2Bitmap;
    static Bitmap wifiInactive3Bitmap;
    static Bitmap wifiInactive4Bitmap;

    static Bitmap wifiActiveL0Bitmap;
    static Bitmap wifiActiveL1Bitmap;
    static Bitmap wifiActiveL2Bitmap;
    static Bitmap wifiActiveL3Bitmap;
    static Bitmap wifiActiveL4Bitmap;
    static Bitmap wifiInactiveL0Bitmap;
    static Bitmap wifiInactiveL1Bitmap;
    static Bitmap wifiInactiveL2Bitmap;
    static Bitmap wifiInactiveL3Bitmap;
    static Bitmap wifiInactiveL4Bitmap;

    static Bitmap userBitmap;

    /**
     * Cell data counts as present when any cell location is known, or when wifi locations are
     * known and the signal source reports non-zero bars. The spinner shows while data is missing,
     * and an imprecise fix then hides it again and shows the alert icon, so the alert takes
     * priority.
     */
    static void updateStatusIndicators() {
        if (MapTileHelper.cellLocations.size() > 0 || (MapTileHelper.wifiLocations.size() > 0 && Tab_Overview.signalSource.getBars() != 0)) {
            noCellData = false;
        } else {
            noCellData = true;
        }

        if (!noCellData) {
            scanningProgress.setVisibility(View.INVISIBLE);
        } else {
            scanningProgress.setVisibility(View.VISIBLE);
        }
        if (impreciseLocation == true) {
            scanningProgress.setVisibility(View.INVISIBLE);
            alertIcon.setVisibility(View.VISIBLE);
        } else {
            alertIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing unless Main.autoCentre is set; with no last location the read throws and the
     * map is centred on 0,0.
     */
    static void centerOnLocation() {
        if (Main.autoCentre) {
            try {
                mapController.setCenter(new GeoPoint(Tab_Mapview_Openstreet.lastLocation.getLatitude(), Tab_Mapview_Openstreet.lastLocation.getLongitude()));
            } catch (Exception e) {
                mapController.setCenter(new GeoPoint(0, 0));
            }
        }
    }

    /**
     * Resets the data and visibility flags, chooses lastLocation from the two providers'
     * last-known fixes, updates the location status text, builds the layers dialog and, when few
     * cell locations are known, starts the antenna load and refresh timer before rebuilding
     * overlays for the current mode.
     */
    @Override
    public void onStart() {
        super.onStart();

        Tab_Overview.dataReady = false;
        Main.mapVisible = true;

        appContext = this;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Location networkLast = null;
        Location gpsLast = null;
            try {
                networkLast = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // The network fix is shared through LocationHelper before the choice below, even
                // when it loses to the GPS fix.
                LocationHelper.lastNetworkLocation = networkLast;
            } catch (Exception e) {
                Log.e("GPSException", "No last known location");

            }
            try {
                gpsLast = locationManager.getLastKnownLocation(LocationHelper.gpsProvider);

            } catch (Exception e) {

                Log.e("NetworkException", "No last known location");

            }

            // LocationHelper.provider becomes "network" whenever that provider exists on the
            // device, whatever its state, and "gps" otherwise.
            if (locationManager.getAllProviders().contains("network")) {
                LocationHelper.provider = "network";
            }  else {
                LocationHelper.provider = "gps";
            }

            long timeNow = new Date().getTime();
            long gpsLastAge, networkLastAge;

        // If either fix is null the subtraction throws and both ages become zero; the checks below
        // use the null tests, not the ages, in that case.
        try {
            gpsLastAge = timeNow - gpsLast.getTime();
            networkLastAge = timeNow - networkLast.getTime();
        } catch (Exception e) {
            Log.i("mapview", "One of the buggers is null");
            gpsLastAge = 0;
            networkLastAge = 0;
        }

        // When both fixes exist and either is older than 300000 ms (five minutes) the younger
        // wins, otherwise GPS wins. Example: GPS 10 minutes old and network 1 minute old gives the
        // network fix; both under five minutes gives GPS. With one fix missing the other is used.
        if (gpsLast != null && networkLast != null) {
            if (gpsLastAge > 300000 || networkLastAge > 300000) {
                lastLocation = gpsLastAge < networkLastAge ? gpsLast : networkLast;
            } else {
                lastLocation = gpsLast;
            }
        } else {
            lastLocation = gpsLast != null ? gpsLast : networkLast;
        }

            if (lastLocation != null) {
            	LocationHelper.lastLocation = lastLocation;
            }
            
            // The status text and precision flag are set here only when the chosen fix is a
            // different object from the GPS fix.
            if (gpsLast != lastLocation) {
                if (lastLocation != null) {
                    int locationAccuracy;
                    if (lastLocation.hasAccuracy()) {
                        // Accuracy is rounded to whole metres; a fix with no accuracy gets 333,
                        // which counts as imprecise.
                        locationAccuracy = Math.round(Math.round(lastLocation.getAccuracy()));
                    } else {
                        locationAccuracy = 333;
                    }

                    if (locationAccuracy < 250) {
                        gpsStatusView.setText(Main.appResources.getString(R.string.location_accuracy) + locationAccuracy + "m");
                    } else {
                        gpsStatusView.setText(Main.appResources.getString(R.string.location_imprecise));
                    }
                    // The same 250 m limit drives both the text and the alert icon: 40 m shows the
                    // accuracy and clears impreciseLocation, while 300 m shows the imprecise text
                    // and sets it.
                    impreciseLocation = locationAccuracy >= 250;
                    awaitingLocation_ = false;
                    updateStatusIndicators();
                } else {
                    gpsStatusView.setText(Main.appResources.getString(R.string.listening_for_location));

                }
            }
        CharSequence[] menuEntries = new CharSequence[]{
            	Main.appResources.getString(R.string.map),
        		Main.appResources.getString(R.string.satellite),
        		Main.appResources.getString(R.string.radar)
        		
        };
        
    AlertDialog.Builder   builder = new AlertDialog.Builder(this);
    // Checked item is 0 for map, 1 for satellite, and 2 for radar, which overrides satellite when
    // both flags are set.
    int checkItem = MapTileHelper.satelliteMode ? 1 : 0;    checkItem = MapTileHelper.radarActive ? 2 : checkItem;
    
    builder.setTitle(R.string.layers_cap);

    // The dialog is built on every onStart so its checked item reflects the current layer;
    // onOptionsItemSelected only shows it.
    builder.setSingleChoiceItems(menuEntries, checkItem, new LayerChoiceListener(this));
    layersDialog = builder.create();


        Main.lastRefresh = 0;
       
        // Cell mode uses zoom 15 and the other mode 18, matching the zoom set in onResume on a
        // mode change.
        mapController.setZoom(Main.showingCells ? 15 : 18);


        try {
            // Reading the coordinates throws when there is no last location, which skips the
            // antenna load and timer and lands in the catch below.
            if (MapTileHelper.cellLocations.size() < 30) {
                final double lat = lastLocation.getLatitude();
                final double longitude = lastLocation.getLongitude();
                centerOnLocation();

                if (!AndroidVersion.offlineMode) {
                    // Load tower locations
                    antennaLoadTask = new AntennaLoadTask(this, !Main.showingCells, false);
                    antennaLoadTask.execute(new Void[0]);
                    // Any earlier timer is cancelled first so only one refresh task runs per
                    // activity.
                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                    }
                    refreshTimer = new Timer();
                    RefreshTask timerTask = new RefreshTask(this);
                    refreshTimer.schedule(timerTask, 2000, 1000); // refresh every second after a 2 second delay
                }
            }
        } catch (Exception e) {
            Log.e("GTA", "I didn't retrieve antenna from S3");
        }

        // Overlays are cleared and rebuilt for the current mode: cell overlays when
        // Main.showingCells is false, signal overlays when it is true.
        mapView.getOverlays().clear();
        if (!Main.showingCells) {
            OverlayController.refreshCellOverlays();
        } else {
            OverlayController.refreshSignalOverlays();
        }

    }

    /**
     * Records the screen view, requests GPS updates, rebuilds overlays only when the mode changed
     * since the last resume, then resets refresh state, centres the map and refreshes the signal
     * overlays on every resume.
     */
    @Override
    public void onResume() {
        Tracker.trackScreen("mapview", true, this);
        
        // Portrait phones are released to follow the user's orientation setting.
        if (Main.portraitPhone) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

            try {
                // Updates arrive at most every 5 seconds with no minimum distance; a failed
                // request is ignored and the map simply gets no live fixes.
                locationManager.requestLocationUpdates(LocationHelper.gpsProvider, 5 * 1000, 0,
                        OverlayController.locationListener);
            } catch (Exception e) {

            }

        // Overlays are cleared and rebuilt only when Main.showingCells changed since the last resume.
        // lastModeFlag is static and starts false, so the first resume showing cells also rebuilds.
        if (lastModeFlag != Main.showingCells) {
            mapController.setZoom(Main.showingCells ? 15 : 18);
            mapView.getOverlays().clear();
            mapView.invalidate();
            if (!Main.showingCells) {
                OverlayController.refreshCellOverlays();
            } else {
                OverlayController.refreshSignalOverlays();
            }
        }

        // Saved after the check so the next resume compares against the mode shown now.
        lastModeFlag = Main.showingCells;
        Tab_Overview.dataReady = false;
        Main.mapVisible = true;
        super.onResume();
        Main.lastRefresh = 0;

        // Signal overlays are refreshed on every resume, in addition to any rebuild done above.
        centerOnLocation();
        OverlayController.refreshSignalOverlays();

    }

    /**
     * Marks the map hidden and stops location updates unless Main.keepUpdates asks for them to
     * continue in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        Tracker.trackPause(this);
        Main.mapVisible = false;
        if (!Main.keepUpdates) {
            locationManager.removeUpdates(OverlayController.locationListener);
        }


        System.gc();

    }

    /**
     * Cancelling and clearing the timer stops the refresh task from running while the activity is
     * hidden; onStart schedules a fresh one.
     */
    @Override
    public void onStop() {
        super.onStop();
        Main.mapVisible = false;
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Location updates are removed unconditionally here, covering the case where keepUpdates left
     * them running after onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Main.mapVisible = false;
        locationManager.removeUpdates(OverlayController.locationListener);

        // Static fields outlive the activity, so nulling the view and drawable references lets the
        // destroyed activity's views be released.
        spareDrawable1 = null;

        spareDrawable2 = null;

        spareDrawable3 = null;

        spareDrawable4 = null;

        spareDrawable5 = null;

        spareDrawable6 = null;

        spareDrawable7 = null;

        spareDrawable8 = null;

        spareDrawable9 = null;

        spareDrawable10 = null;

        spareDrawable11 = null;

        spareFrameLayout = null;

        OverlayController.overlayHolder = null;


        spareImageView = null;

        radarButton = null;

        System.gc();

    }

    /**
     * Reuses the overview screen's menu; onPrepareOptionsMenu relabels its items for this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        getMenuInflater().inflate(R.menu.tab_overview_menu, paramMenu);
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu paramMenu) {
        // The item with id info is shown as the layers entry, and the item with id rate as the hex
        // or icon view toggle.
        MenuItem layers = paramMenu.findItem(R.id.info);
        layers.setTitle(R.string.layers);
        layers.setIcon(R.drawable.overlays);

        MenuItem hexView = paramMenu.findItem(R.id.rate);
        // The title and icon show the view the user would switch to, not the current one.
        hexView.setTitle(Main.hexView ? R.string.icon_v : R.string.hex_v);
        hexView.setIcon(Main.hexView ? R.drawable.tower_inactive_1 : R.drawable.hex2);

        return true;
    }

    /**
     * The info item opens the layers dialog; the rate item toggles hex view, saves it under
     * "showing_hex_view" in the "default" preferences and redraws the signal overlays. Other items
     * go to AppState first and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        if (paramMenuItem.getItemId() == R.id.info) {
            layersDialog.show();
        } else if (paramMenuItem.getItemId() == R.id.rate) {

            // The flag is saved at once so the choice persists after the activity closes.
            Main.hexView = !Main.hexView;
            SharedPreferences.Editor localEditor = getSharedPreferences( "default", Context.MODE_PRIVATE).edit();
            localEditor.putBoolean("showing_hex_view", Main.hexView);
            localEditor.commit();
            OverlayController.refreshSignalOverlays();
            return true;

        } else if (AppState.handleMenuAction(appContext, paramMenuItem.getItemId(), this, "coverage") == true) {
            return true;
        } else {
            return super.onOptionsItemSelected(paramMenuItem);
        }
        return true;
    }

    /**
     * On portrait phones, back while radar is active turns radar off with the fade-out and
     * consumes the key; other keys and back without radar are passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Main.portraitPhone) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (MapTileHelper.radarActive) {
                    MapTileHelper.radarActive = false;
                    refreshRadar(true);
                    return true;
                } else {

                    super.onKeyDown(keyCode, event);
                }
            } else {

                super.onKeyDown(keyCode, event);
            }

        }
        // The superclass result is not used, and on non-portrait layouts no key reaches the
        // superclass.
        return false;
    }
}
