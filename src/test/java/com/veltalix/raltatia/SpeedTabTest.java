package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.veltalix.raltatia.customwidgets.CustomSharingList;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.SpeedTestDatabase;
import com.veltalix.raltatia.library.SpeedTestHistoryDetailLayout;
import com.veltalix.raltatia.library.Tab_SpeedTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The Speed tab of Main: a test started from its button runs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTabTest {

    private static BackendServer server;
    private Main main;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Main as the launcher starts it, on its Speed tab, on Wi-Fi over an LTE cell; a stored result is saved at most once a second. */
    @Before
    public void openSpeedTab() throws Exception {
        Thread.sleep(1000);
        // a new process, whose detail screen opens the store anew
        Field store = SpeedTestDatabase.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(phone).setNetworkOperator("20801");
        Bundle cell = new Bundle();
        cell.putInt("psc", 7);
        shadowOf(phone).setCellLocation(new GsmCellLocation(cell));
        shadowOf(phone).setServiceState(new ServiceState());
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.2"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Speed");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the test button and waits until the finished test is shown. */
    private void runTest() throws Exception {
        Tab_SpeedTest.hasResult = false;
        main.findViewById(R.id.do_test_accurate).performClick();
        for (int i = 0; i < 3000 && !Tab_SpeedTest.hasResult; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the test finished", Tab_SpeedTest.hasResult);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean starFull(int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.star;
    }

    private Cursor storedTests() {
        Tab_SpeedTest.database.open();
        return Tab_SpeedTest.database.fetchResults(true);
    }

    @Test
    public void testFromTheTabIsStoredSentAndShownInTheHistory() throws Exception {
        int sent = server.store().rows("save_speed").size();
        runTest();

        Cursor c = storedTests();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        long ping = c.getLong(c.getColumnIndex("ping_time"));
        long dl = c.getLong(c.getColumnIndex("dl_speed"));
        long ul = c.getLong(c.getColumnIndex("ul_speed"));
        assertTrue(ping >= 0 && dl > 0 && ul > 0);
        assertTrue(c.getLong(c.getColumnIndex("file_size")) > 700000);
        assertEquals(262144, c.getLong(c.getColumnIndex("upload_file_size")));
        // the serving cell, which a cellular test's detail shows
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, c.getInt(c.getColumnIndex("network_type_int")));
        assertEquals("20801", c.getString(c.getColumnIndex("network_id")));
        assertEquals(7, c.getInt(c.getColumnIndex("psc")));
        c.close();
        Tab_SpeedTest.database.close();

        // what the tab shows: the stored values in their units, three stars each on loopback
        assertEquals(ping + "ms", text(R.id.ping_text));
        assertEquals(dl < 1000 ? dl + " kbps" : String.format(java.util.Locale.US, "%.1f Mbps", dl / 1000f), text(R.id.dl_text));
        assertTrue(text(R.id.ul_text).endsWith("bps"));
        for (int star : new int[] {R.id.r23, R.id.r33, R.id.r41}) assertTrue(starFull(star));

        List<Map<String, String>> rows = server.store().rows("save_speed");
        assertEquals(sent + 1, rows.size());
        assertEquals(String.valueOf(dl), rows.get(rows.size() - 1).get("dl_speed"));

        main.findViewById(R.id.hist).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog history = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) history.findViewById(R.id.list_p);
        assertEquals(1, list.getAdapter().getCount());
        TextView dlCell = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.dl_r);
        assertEquals(String.valueOf(dl), dlCell.getText().toString());

        // the row opens the test's detail: its Wi-Fi network, and the map of where it ran
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity detail = Robolectric.buildActivity(SpeedTestHistoryDetailLayout.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) detail.findViewById(R.id.result_text)).getText().toString().startsWith("Tested on HomeNet at "));
        String details = ((TextView) detail.findViewById(R.id.testertext)).getText().toString();
        assertTrue(details, details.contains("BSSID: aa:bb:cc:dd:ee:ff") && details.contains("IP address: 192.168.1.2"));
        ImageView map = detail.findViewById(R.id.map_two);
        for (int i = 0; i < 500 && map.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull("the static map loaded", map.getDrawable());
    }

    @Test
    public void only25TestsAreKeptTheNewestFirst() throws Exception {
        Tab_SpeedTest.database.open();
        for (int i = 0; i < 30; i++) {
            ContentValues old = new ContentValues();
            old.put("dl_speed", "100");
            old.put("test_type", 0);
            Tab_SpeedTest.database.db.insert("wifi_speed_one", null, old);
        }
        Tab_SpeedTest.database.close();
        runTest();

        Cursor c = storedTests();
        assertEquals(25, c.getCount());
        c.moveToFirst();
        assertEquals(31, c.getLong(0));
        assertNotEquals("100", c.getString(c.getColumnIndex("dl_speed")));
        c.moveToLast();
        assertEquals(7, c.getLong(0));
        c.close();
        Tab_SpeedTest.database.close();
    }

    @Test
    public void whenNoServerAnswersTheFailedTestIsStoredAndTheUserWarned() throws Exception {
        int sent = server.store().rows("save_speed").size();
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            runTest();
        } finally {
            server.useAsProxy();
        }

        assertEquals(main.getString(R.string.last_test_bad_1) + ": " + main.getString(R.string.last_test_bad_2),
                ShadowToast.getTextOfLatestToast());
        Cursor c = storedTests();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        for (String column : new String[] {"ping_time", "dl_speed", "ul_speed"})
            assertEquals(column, "-1", c.getString(c.getColumnIndex(column)));
        c.close();
        Tab_SpeedTest.database.close();
        assertEquals("-", text(R.id.ping_text));
        assertEquals("-", text(R.id.dl_text));
        assertEquals("-", text(R.id.ul_text));
        for (int star : new int[] {R.id.r21, R.id.r31, R.id.r41}) assertFalse(starFull(star));
        assertEquals(sent, server.store().rows("save_speed").size());
    }

    /** The tab's menu: About shows on Main; Share opens the tab's sharing list and nothing more. */
    @Test
    public void menuAboutShowsOnTheActivityAndShareOpensOneList() throws Exception {
        shadowOf(main).clickMenuItem(R.id.info);
        Context shownOn = ShadowAlertDialog.getLatestAlertDialog().getContext();
        while (shownOn instanceof ContextWrapper && !(shownOn instanceof Activity)) {
            shownOn = ((ContextWrapper) shownOn).getBaseContext();
        }
        assertSame(main, shownOn);

        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // A new process: the tab has made no share helper yet (an earlier test's holds its context).
        Field uploader = Tab_SpeedTest.class.getDeclaredField("resultUploader");
        uploader.setAccessible(true);
        uploader.set(null, null);
        shadowOf(main).clickMenuItem(R.id.share);
        assertEquals(CustomSharingList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
