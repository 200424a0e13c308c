package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.TileOverlay;
import com.veltalix.raltatia.library.ActivityCounter;
import com.veltalix.raltatia.library.AlvManuallySelectLocation;
import com.veltalix.raltatia.library.LocationHelper;
import com.veltalix.raltatia.library.AndroidVersion;
import com.veltalix.raltatia.library.Berthold;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.MapTest;
import com.veltalix.raltatia.library.Survey;
import com.veltalix.raltatia.library.Tab_MapviewNetworkRank;
import com.veltalix.raltatia.library.Tab_Mapview_Openstreet;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

import backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osmdroid.util.GeoPoint;

/** The older map screens and the screens beside them, each opened by its intent as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderMapScreensTest {

    static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        Context c = RuntimeEnvironment.getApplication();
        Intent i = new Intent(c, screen);
        assertNotNull(screen.getName(), c.getPackageManager().resolveActivity(i, 0));
        return Robolectric.buildActivity(screen, i).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static Map<String, String> measure(int dbm, double lat, double lng) {
        return measure("Zeta", "00101", 13, dbm, lat, lng);
    }

    static Map<String, String> measure(String operator, String mccMnc, int type, int dbm, double lat, double lng) {
        Map<String, String> row = new HashMap<>();
        row.put("TIME", String.valueOf(System.currentTimeMillis()));
        row.put("LATITUDE", String.valueOf(lat));
        row.put("LONGITUDE", String.valueOf(lng));
        row.put("DBM", String.valueOf(dbm));
        row.put("NETWORK_TYPE_INT", String.valueOf(type));
        row.put("OPERATOR_NAME", operator);
        row.put("MCC_MNC", mccMnc);
        server.store().add("composite_measurements", row);
        return row;
    }

    /** The survey screen counts as a started screen of the app while it shows, with Up in its bar. */
    @Test
    public void surveyCountsWhileShown() {
        int before = ActivityCounter.count;
        ActivityController<Survey> survey = open(Survey.class);
        ActionBar bar = survey.get().getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(before + 1, ActivityCounter.count);
        survey.pause().stop();
        assertEquals(before, ActivityCounter.count);
    }

    /** Berthold shows the tuning values the app runs on; Save makes the edited ones current and stores them. */
    @Test
    public void bertholdSavesTheTuningValues() {
        Main.wifiUpdateTimeUi = 4000;
        Main.uploadIntervalMs = 3600000;
        Main.minUploadRows = 42;
        Main.minCellsDbUpdateTime = 60;
        AndroidVersion.minRssiNotificationThreshold = 7;
        Berthold b = open(Berthold.class).get();
        String[] shown = new String[6];
        int[] ids = {R.id.gps_update_frequency, R.id.wifi_update_frequency, R.id.min_upload_wait,
                R.id.min_upload_rows, R.id.min_cells_db_update_time, R.id.min_rssi_notification_threshold};
        for (int i = 0; i < ids.length; i++) shown[i] = ((EditText) b.findViewById(ids[i])).getText().toString();
        assertArrayEquals(new String[] {"10000", "4000", "3600000", "42", "60", "7"}, shown);

        ((EditText) b.findViewById(R.id.wifi_update_frequency)).setText("2000");
        ((EditText) b.findViewById(R.id.min_upload_rows)).setText("80");
        ((EditText) b.findViewById(R.id.min_rssi_notification_threshold)).setText("12");
        b.findViewById(R.id.save).performClick();
        assertEquals(2000, Main.wifiUpdateTimeUi);
        assertEquals(80, Main.minUploadRows);
        assertEquals(12, AndroidVersion.minRssiNotificationThreshold);
        assertEquals(60, Main.minCellsDbUpdateTime);
        SharedPreferences prefs = b.getSharedPreferences("default", 0);
        assertEquals(2000, prefs.getInt("wifi_update_time_ui", 0));
        assertEquals(12, prefs.getInt("min_rssi_notification_threshold", 0));
        assertEquals(60, prefs.getInt("min_cells_db_update_time", 0));
    }

    /** The map test opens over Sydney at zoom 13 and lays the server's coverage tiles over it. */
    @Test
    @SuppressWarnings("unchecked")
    public void mapTestShowsCoverageTiles() throws Exception {
        measure(-70, -33.88, 151.21);
        MapTest screen = open(MapTest.class).get();
        MapView map = screen.findViewById(R.id.map);
        CameraPosition camera = map.getMap().getCameraPosition();
        assertEquals(-33.88, camera.target.latitude, 1e-6);
        assertEquals(151.21, camera.target.longitude, 1e-6);
        assertEquals(13f, camera.zoom, 0f);
        java.lang.reflect.Field f = GoogleMap.class.getDeclaredField("tileOverlays");
        f.setAccessible(true);
        List<TileOverlay> overlays = (List<TileOverlay>) f.get(map.getMap());
        assertEquals(1, overlays.size());
        // Sydney's tile at zoom 13 holds the measurement at its pixel (222, 67).
        Bitmap tile = null;
        for (int i = 0; i < 100 && (tile = overlays.get(0).getTileBitmap(7536, 4916, 13, Runnable::run)) == null; i++) Thread.sleep(50);
        assertNotEquals(0, Color.alpha(tile.getPixel(222, 67)));
    }

    /** The OpenStreetMap screen shows the towers the server located around the user and the fix's accuracy; its radar turns on and Back turns it off. */
    @Test
    public void openStreetMapShowsTheTowersAroundTheUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Main.appResources = app.getResources();
        double lat = 51.5, lng = -0.12, towerLat = 51.501, towerLng = -0.121;
        measure(-70, towerLat, towerLng).putAll(Map.of("LAC", "7", "CID", "4001"));
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setAccuracy(40);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        ActivityController<Tab_Mapview_Openstreet> c = open(Tab_Mapview_Openstreet.class);
        Tab_Mapview_Openstreet screen = c.get();
        assertEquals("Location accuracy: 40m", ((TextView) screen.findViewById(R.id.gps_status)).getText().toString());
        View scanning = screen.findViewById(R.id.scanning);
        for (int i = 0; i < 100 && scanning.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.INVISIBLE, scanning.getVisibility());
        android.graphics.Point p = Tab_Mapview_Openstreet.mapView.getProjection().toPixels(new GeoPoint(towerLat, towerLng), null);
        Bitmap icon = android.graphics.BitmapFactory.decodeResource(app.getResources(), R.drawable.tower_inactive_full);
        Bitmap shot = Bitmap.createBitmap(Tab_Mapview_Openstreet.mapView.getWidth(), Tab_Mapview_Openstreet.mapView.getHeight(), Bitmap.Config.ARGB_8888);
        Tab_Mapview_Openstreet.mapView.draw(new Canvas(shot));
        assertEquals(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2), shot.getPixel(p.x, p.y - icon.getHeight() / 2));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(12);
        shadowOf(lm).simulateLocation(fix);
        idle();
        assertEquals("Location accuracy: 12m", ((TextView) screen.findViewById(R.id.gps_status)).getText().toString());

        View radarBg = screen.findViewById(R.id.radar_bg);
        screen.findViewById(R.id.radar).performClick();
        assertEquals(View.VISIBLE, radarBg.getVisibility());
        assertFalse(Tab_Mapview_Openstreet.mapView.isEnabled());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, radarBg.getVisibility());
        assertFalse(screen.isFinishing());
        c.pause().stop().destroy();
    }

    /** The location picker opens on the user's place with its marker; the place dragged to the middle is the one picked. */
    @Test
    public void locationPickerGivesBackThePlaceInTheMiddle() {
        Main.appResources = RuntimeEnvironment.getApplication().getResources();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        Tab_Overview.signalData.location = here;
        LocationHelper.lastLocation = here;
        AlvManuallySelectLocation picker = open(AlvManuallySelectLocation.class).get();
        com.google.android.maps.MapView map = picker.findViewById(R.id.map);
        com.google.android.maps.GeoPoint middle = map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
        assertEquals(48.85, middle.getLatitudeE6() / 1E6, 1e-5);
        assertEquals(2.35, middle.getLongitudeE6() / 1E6, 1e-5);
        assertEquals(1, map.getOverlays().size());

        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 300, 0));
        picker.findViewById(R.id.report).performClick();
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(48.85, picked.getDoubleExtra("latitude", 0), 1e-5);
        assertTrue(picked.getDoubleExtra("longitude", 0) > 2.35 + 1e-4);
        assertTrue(picker.isFinishing());
    }

    static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            names.append(((Map) list.getAdapter().getItem(i)).get("netname")).append(' ');
        return names.toString().trim();
    }

    /** The network rank map ranks the networks measured in view, 2G ones too under All; the 2G filter keeps only those. */
    @Test
    public void networkRankFiltersByGeneration() throws Exception {
        Main.appResources = RuntimeEnvironment.getApplication().getResources();
        double lat = 40.0, lng = -3.7;
        measure("Zeta", "00101", 13, -70, lat, lng);
        measure("Beta", "00102", 2, -80, lat, lng);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        Tab_Overview.signalData.location = here;
        Tab_MapviewNetworkRank rank = open(Tab_MapviewNetworkRank.class).get();
        final ListView list = rank.findViewById(R.id.list_simple);
        TextView meta = rank.findViewById(R.id.meta_stats);
        for (int i = 0; i < 100 && !names(list).equals("All Zeta Beta"); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("All Zeta Beta", names(list));
        assertEquals("Based on 2 measurements in this area", meta.getText().toString());
        assertEquals(View.GONE, rank.findViewById(R.id.filter).getVisibility());

        ((Spinner) rank.findViewById(R.id.netgen_spinner)).setSelection(1);
        for (int i = 0; i < 100 && !names(list).equals("All Beta"); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("All Beta", names(list));
        TextView filter = rank.findViewById(R.id.filter);
        assertEquals(View.VISIBLE, filter.getVisibility());
        assertEquals(rank.getString(R.string.two_g) + "   X", filter.getText().toString());
    }

    /** Without a location fix the network rank map still opens and ranks the area it shows. */
    @Test
    public void networkRankOpensWithoutALocation() throws Exception {
        Main.appResources = RuntimeEnvironment.getApplication().getResources();
        Location before = Tab_Overview.signalData.location;
        Tab_Overview.signalData.location = null;
        try {
            Tab_MapviewNetworkRank rank = open(Tab_MapviewNetworkRank.class).get();
            TextView meta = rank.findViewById(R.id.meta_stats);
            String none = rank.getString(R.string.rank_nodata);
            for (int i = 0; i < 100 && !meta.getText().toString().equals(none); i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals(none, meta.getText().toString());
        } finally {
            Tab_Overview.signalData.location = before;
        }
    }
}
