package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.MapState;
import com.veltalix.raltatia.library.Mapview_Google;
import com.veltalix.raltatia.library.SpeedTestDatabase;
import com.veltalix.raltatia.library.SpeedTestHistory;
import com.veltalix.raltatia.library.SpeedTestHistoryDetailLayout;
import com.veltalix.raltatia.library.Tab_SpeedTest;
import com.veltalix.raltatia.library.TowerHistoryDetail;
import com.veltalix.raltatia.library.WifiConnect;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** The map screen (Mapview_Google) and the speed-test history screens around it. */
@RunWith(RobolectricTestRunner.class)
public class MapviewScreensTest {

    BackendServer server;
    ActivityController<?> screen;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0).useAsProxy();
        MapState.radarOn = false;
        // the speed-test store lives as long as the process: empty, as a new install has it
        SpeedTestDatabase db = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        db.db.delete("wifi_speed_one", null, null);
        db.close();
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) screen.pause().stop().destroy();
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

    /** A finished user test in the speed-test store: on Wi-Fi (else cellular, cell 4711 in area 21). */
    static long storeTest(boolean wifi, int dlKbps, String ping) {
        SpeedTestDatabase db = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        ContentValues row = new ContentValues();
        row.put("network_connection_type", wifi ? "1" : "0");
        row.put("ping_time", ping);
        row.put("dl_speed", String.valueOf(dlKbps));
        row.put("ul_speed", "800");
        row.put("file_size", 800000);
        row.put("upload_file_size", 262144);
        row.put("failure_ratio", "1.0");
        row.put("timestamp", "1700000000000");
        row.put("test_type", 0);
        row.put("my_lat", 48.85);
        row.put("my_lon", 2.35);
        row.put("SSID", "HomeNet");
        row.put("BSSID", "aa:bb:cc:dd:ee:ff");
        row.put("network_name", "Orange F");
        row.put("network_type", "LTE");
        row.put("network_type_int", "13");
        row.put("CID", "4711");
        row.put("LAC", "21");
        long id = db.db.insert("wifi_speed_one", null, row);
        db.close();
        return id;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screen = c;
        idle();
        return c.get();
    }

    @Test
    public void historyRowOpensTheTestsDetailWhoseUpGoesToTheMapsSpeedList() throws Exception {
        long wifiTest = storeTest(true, 12345, "85");
        // as the Speed tab leaves it
        Tab_SpeedTest.speedTestDb = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication());
        SpeedTestHistory history = open(SpeedTestHistory.class, new Intent(RuntimeEnvironment.getApplication(), SpeedTestHistory.class));
        ListView list = (ListView) history.findViewById(R.id.list_p);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(SpeedTestHistoryDetailLayout.class.getName(), detail.getComponent().getClassName());
        assertEquals(String.valueOf(wifiTest), detail.getStringExtra("row_id"));
        SpeedTestHistoryDetailLayout shown = open(SpeedTestHistoryDetailLayout.class, detail);
        assertEquals("12.3", text(shown, R.id.download_circle_val));
        assertEquals("Mbps", text(shown, R.id.download_circle_unit));
        assertEquals("85", text(shown, R.id.latency_circle_val));
        assertTrue(text(shown, R.id.result_text).startsWith("Tested on HomeNet at "));
        assertTrue(text(shown, R.id.testertext).contains("BSSID: aa:bb:cc:dd:ee:ff"));

        shown.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent up = shadowOf(shown).getNextStartedActivity();
        assertEquals(Mapview_Google.class.getName(), up.getComponent().getClassName());
        assertEquals("s", up.getStringExtra("showing"));
        assertEquals("l", up.getStringExtra("mode"));
    }

    @Test
    public void cellularTestDetailShowsItsCellAndNetworkGeneration() throws Exception {
        long cellTest = storeTest(false, 640, "40");
        SpeedTestHistoryDetailLayout shown = open(SpeedTestHistoryDetailLayout.class,
                new Intent(RuntimeEnvironment.getApplication(), SpeedTestHistoryDetailLayout.class).putExtra("row_id", String.valueOf(cellTest)));
        assertEquals("640", text(shown, R.id.download_circle_val));
        assertEquals("kbps", text(shown, R.id.download_circle_unit));
        String details = text(shown, R.id.testertext);
        assertTrue(details, details.contains("Type: LTE - 4G"));
        assertTrue(details, details.contains("CID: 4711"));
        assertTrue(details, details.contains("LAC: 21"));
    }

    @Test
    public void savingTheHistoryWritesTheStoredTestsToCsv() throws Exception {
        storeTest(true, 2000, "30");
        Tab_SpeedTest.speedTestDb = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication());
        SpeedTestHistory history = open(SpeedTestHistory.class, new Intent(RuntimeEnvironment.getApplication(), SpeedTestHistory.class));
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        history.onOptionsItemSelected(new RoboMenuItem(R.id.rate));
        await(() -> history.getString(R.string.wrote_to_folder).equals(ShadowToast.getTextOfLatestToast()));
        List<String> lines = Files.readAllLines(downloads.listFiles()[0].toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(1).contains(",2000,"));
    }

    @Test
    public void speedLayerListsTheStoredTestsExportsThemAndShowsTheRadar() throws Exception {
        storeTest(true, 5000, "-1");
        long second = storeTest(false, 700, "52");
        Mapview_Google map = open(Mapview_Google.class, new Intent(RuntimeEnvironment.getApplication(), Mapview_Google.class)
                .putExtra("showing", "s").putExtra("mode", "l"));
        ListView list = (ListView) map.findViewById(R.id.lister);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("700 kbps", ((TextView) newest.findViewById(R.id.dl_r)).getText().toString());
        assertEquals("52 ms", ((TextView) newest.findViewById(R.id.ping_r)).getText().toString());
        list.performItemClick(newest, 0, 0);
        assertEquals(String.valueOf(second), shadowOf(map).getNextStartedActivity().getStringExtra("row_id"));

        // the shared menu's report item is the CSV export here
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        map.onOptionsItemSelected(new RoboMenuItem(R.id.report));
        await(() -> map.getString(R.string.wrote_to_folder).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, Files.readAllLines(downloads.listFiles()[0].toPath()).size());

        // its contact item the radar: back on the map, the points around the user
        map.onOptionsItemSelected(new RoboMenuItem(R.id.contact));
        idle();
        assertTrue(MapState.radarOn);
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.radar_bg).getVisibility());
        map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(MapState.radarOn);
        assertEquals(0, ((RelativeLayout) map.findViewById(R.id.radar_points)).getChildCount());
    }

    @Test
    public void wifiDetailsShowTheNetworkOfItsExtrasAndConnectWithThePasswordTyped() throws Exception {
        WifiConnect details = open(WifiConnect.class, new Intent(RuntimeEnvironment.getApplication(), WifiConnect.class)
                .putExtra("bssid", "11:22:33:44:55:66").putExtra("ssid", "CafeNet").putExtra("rssi", -60)
                .putExtra("capa", "[WPA2-PSK-CCMP]").putExtra("curr", false));
        assertEquals("CafeNet", text(details, R.id.ssid));
        assertEquals("11:22:33:44:55:66", text(details, R.id.mac_address));
        assertEquals("-60dBm", text(details, R.id.strength_text));
        assertEquals(View.VISIBLE, details.findViewById(R.id.pass).getVisibility());
        assertEquals("Connect", text(details, R.id.connect));

        ((EditText) details.findViewById(R.id.pass)).setText("secret");
        details.findViewById(R.id.connect).performClick();
        WifiManager wifi = (WifiManager) details.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"CafeNet\"", added.SSID);
        assertEquals("\"secret\"", added.preSharedKey);
        details.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.COMPLETED));
        idle();
        assertEquals("Connected", text(details, R.id.strength_text));
    }

    @Test
    public void towerHistoryDetailShowsItsRowWithTowerAndUserOnTheMap() throws Exception {
        Main.initSingletons(RuntimeEnvironment.getApplication());
        Main.dataStore.openDatabase();
        ContentValues row = new ContentValues();
        for (String[] kv : new String[][] {{"timestamp", "1700000000000"}, {"network_name", "Orange F"}, {"network_type", "UMTS"},
                {"network_type_int", "3"}, {"network_id", "20801"}, {"network_id_sim", "20801"}, {"current_cell", "1"},
                {"CID", "4711"}, {"LAC", "21"}, {"psc", "-1"}, {"rssi", "15"}, {"my_lat", "48.85"}, {"my_lon", "2.35"},
                {"cell_lat", "48.86"}, {"cell_lon", "2.36"}})
            row.put(kv[0], kv[1]);
        long id = Main.dataStore.getWritableDatabase().insert("tower_history", null, row);
        Main.dataStore.closeDatabase();

        TowerHistoryDetail detail = open(TowerHistoryDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), TowerHistoryDetail.class).putExtra("row_id", String.valueOf(id)));
        assertEquals("Orange F", text(detail, R.id.w_or_cell_name));
        String details = text(detail, R.id.testertext);
        assertTrue(details, details.contains("Type: UMTS - UMTS"));
        assertTrue(details, details.contains("Strength: 15asu, -83dBm"));
        assertTrue(details, details.contains("CID: 4711"));
        assertTrue(details, details.contains("LAC: 21"));
        assertEquals(2, ((com.google.android.maps.MapView) detail.findViewById(R.id.map_two)).getOverlays().size());
    }
}
