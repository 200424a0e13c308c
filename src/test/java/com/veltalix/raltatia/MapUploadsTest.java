package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellInfo;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.raltatia.datacollection.core.MeasurementConfig;
import com.raltatia.datacollection.core.MeasurementRunner;
import com.raltatia.datacollection.core.MeasurementSettings;
import com.raltatia.datacollection.measurements.base.CellMeasurement;
import com.raltatia.datacollection.measurements.base.CellScanMeasurement;
import com.raltatia.datacollection.upload.BackgroundExecutor;
import com.raltatia.datacollection.util.DataCollectionInitializer;
import com.veltalix.raltatia.activities.WifisActivity;
import com.veltalix.raltatia.customwidgets.MapOverlayWidget;
import com.veltalix.raltatia.library.DataConnectionState;
import com.veltalix.raltatia.library.MapState;
import com.veltalix.raltatia.library.Mapview_Google;
import com.veltalix.raltatia.library.Tab_Account;
import com.veltalix.raltatia.library.WifiConnect;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The screens that show what the app uploaded: the map's cell and Wi-Fi layers, the scores and
 * the Wi-Fi hotspots. The phone is on LTE cell 123456 (TAC 4711) and Wi-Fi "Cafe" at 52.5/13.4;
 * the SDK's core measurement of that is uploaded to the stand-in server first.
 */
@RunWith(RobolectricTestRunner.class)
public class MapUploadsTest {

    static final double LAT = 52.5, LNG = 13.4;
    BackendServer server;
    ActivityController<?> screen;
    Application app;

    @Before
    public void uploadAMeasurement() throws Exception {
        server = BackendServer.start(0).useAsProxy();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        DataCollectionInitializer.initialize(app);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).setNetworkOperator("310260");
        shadowOf(tm).setNetworkOperatorName("Testnet");
        shadowOf(tm).setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setTac(4711).setCi(123456).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90).build()).build()));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        here.setAccuracy(20);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Tab_Overview.locationState.location = here;
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Cafe");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-60);
        shadowOf(info).setLinkSpeed(72);
        shadowOf(wm).setConnectionInfo(info);
        shadowOf(wm).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -60, 2412)));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        new MeasurementRunner(new CellMeasurement()).perform(new MeasurementConfig("background_collection", MeasurementSettings.Mode.EMPTY, null, true));
        CountDownLatch uploaded = new CountDownLatch(1);
        BackgroundExecutor.execute(uploaded::countDown);
        uploaded.await(20, TimeUnit.SECONDS);
        assertEquals(1, server.store().rows("composite_measurements").size());
        MapState.radarOn = false;
        MapState.satelliteOn = false;
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        DataConnectionState.stop();
        server.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("timed out", done.call());
    }

    <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screen = c;
        idle();
        return c.get();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void cellLayerListsTheUploadedTowerAndDrawsItOnTheRadar() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        List<CellInfo> heard = new ArrayList<>(tm.getAllCellInfo());
        heard.add(CellInfoLteBuilder.newBuilder().setCellIdentity(CellIdentityLteBuilder.newBuilder().setTac(4711).setCi(654321).build()).build());
        shadowOf(tm).setAllCellInfo(heard);
        Mapview_Google map = open(Mapview_Google.class, new Intent(app, Mapview_Google.class).putExtra("showing", "c").putExtra("mode", "l"));
        ListView list = (ListView) map.findViewById(R.id.lister);
        await(() -> list.getAdapter().getCount() == 1);
        View tower = list.getAdapter().getView(0, null, list);
        assertEquals("123456 / 4711", text(tower.findViewById(R.id.ssid)));
        assertEquals("CI / TAC / PCI", text(map.findViewById(R.id.cell_header)));
        assertTrue(text(map.findViewById(R.id.connected_status)).startsWith("Testnet LTE -90dBm"));
        assertEquals("Location accuracy: 20m", text(map.findViewById(R.id.gps_status)));
        new CellScanMeasurement().take(app, "cell_scan_ui"); // a run of the screen's scan routine
        idle();
        assertEquals("1 towers located, 2 heard", text(map.findViewById(R.id.tower_status)));

        map.onOptionsItemSelected(new RoboMenuItem(R.id.contact));
        idle();
        RelativeLayout radar = (RelativeLayout) map.findViewById(R.id.radar_points);
        assertEquals(1, radar.getChildCount());
        assertTrue(radar.getChildAt(0) instanceof MapOverlayWidget);
    }

    @Test
    public void wifiLayerPlacesTheScannedNetworkAndOpensItsDetails() throws Exception {
        DataConnectionState.start(app);
        Mapview_Google map = open(Mapview_Google.class, new Intent(app, Mapview_Google.class).putExtra("showing", "w").putExtra("mode", "l"));
        ListView list = (ListView) map.findViewById(R.id.lister);
        await(() -> text(map.findViewById(R.id.tower_status)).startsWith("1 routers plotted, 1 in range"));
        assertEquals("Cafe", text(list.getAdapter().getView(0, null, list).findViewById(R.id.ssid)));
        assertEquals("Cafe 72 Mbps", text(map.findViewById(R.id.connected_status)));
        List<Integer> icons = new ArrayList<>();
        for (Object marker : (List<?>) field(Mapview_Google.map, "markers")) icons.add(field(field(marker, "icon"), "resourceId"));
        assertTrue(icons.contains(R.drawable.wifi_active_l3)); // -60 dBm, secured

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(WifiConnect.class.getName(), details.getComponent().getClassName());
        assertEquals("00:11:22:33:44:55", details.getStringExtra("bssid"));
        assertEquals(-60, details.getIntExtra("rssi", 0));
    }

    @Test
    public void scoresCountTheCellsAndHotspotsUploaded() throws Exception {
        String device = server.store().rows("composite_measurements").get(0).get("DEVICE_ID");
        Tab_Account account = open(Tab_Account.class, new Intent(app, Tab_Account.class));
        ListView today = (ListView) account.findViewById(R.id.today_list);
        await(() -> today.getAdapter() != null);
        assertEquals("Cells today: rank 2, nr 0", text(account.findViewById(R.id.today_header)));
        View first = today.getAdapter().getView(0, null, today);
        assertEquals("#1", text(first.findViewById(R.id.rank)));
        assertEquals(device.substring(0, Math.min(10, device.length())), text(first.findViewById(R.id.name)));
        assertEquals("1", text(first.findViewById(R.id.nr)));

        account.findViewById(R.id.toggle_wifi_cells).performClick();
        assertEquals("Wifis all time: rank 2, nr 0", text(account.findViewById(R.id.overall_header)));
        ListView overall = (ListView) account.findViewById(R.id.overall_list);
        assertEquals("1", text(overall.getAdapter().getView(0, null, overall).findViewById(R.id.nr)));
    }

    @Test
    public void hotspotsOfTheVisibleAreaAreLoadedAndListed() throws Exception {
        WifisActivity wifis = open(WifisActivity.class, new Intent(app, WifisActivity.class));
        await(() -> field(wifis, "map") != null);
        GoogleMap map = field(wifis, "map");
        assertEquals(14, map.getCameraPosition().zoom, 0);
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-6);

        wifis.findViewById(R.id.btGetWifis).performClick();
        await(() -> field(wifis, "wifiList") != null);
        wifis.onOptionsItemSelected(new RoboMenuItem(R.id.itemList));
        RecyclerView rows = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rvTowers);
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(new FrameLayout(wifis), 0);
        rows.getAdapter().bindViewHolder(row, 0);
        assertEquals("Cafe", text(row.itemView.findViewById(android.R.id.text1)));

        // the zoom is kept within 4..15
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG), 18));
        idle();
        assertEquals(15, map.getCameraPosition().zoom, 0);
        // centre on my location
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40, 10), 8));
        wifis.findViewById(R.id.fabLocation).performClick();
        idle();
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(12, map.getCameraPosition().zoom, 0);
    }
}
