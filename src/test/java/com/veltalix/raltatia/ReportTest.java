package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.raltatia.datacollection.sending.SendingSettings;
import com.raltatia.datacollection.upload.BackgroundExecutor;
import com.veltalix.raltatia.devicemode.DeviceModeUtil;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.viewcontrollers.Tab_Report;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** Main's Report tab: a report picked, detailed, placed on the map and submitted reaches the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReportTest {

    Application app;
    BackendServer server;
    Tab_Report tab;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MainSupport.resetStatics();
        for (String name : new String[] {"problemWasChosen", "latitude", "longitude"}) {
            // A new process's state of the tab's statics: no place chosen yet.
            java.lang.reflect.Field f = Tab_Report.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? (Object) false : (Object) 0.0);
        }
        server = BackendServer.start(0).useAsProxy();
        app.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean("first_use", false)
                .putBoolean("first_use1", false).putBoolean("first_use_temp", false).putBoolean("rated", true)
                .putLong("first_use_time", System.currentTimeMillis()).commit();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.4);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void stop() throws Exception {
        uploaded();
        server.stop();
    }

    /** Main launched as the launcher does, on its Report tab. */
    void openReportTab() {
        Main main = Robolectric.buildActivity(Main.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Main.tabHost.setCurrentTab(4);
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Tab_Report) {
                tab = (Tab_Report) f;
            }
        }
        assertNotNull(tab.getView());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Button button(int id) {
        return tab.getView().findViewById(id);
    }

    void click(int id) {
        assertTrue(button(id).performClick());
        idle();
    }

    /** The details dialog: types the text (and picks a quality in advanced mode), then OK. */
    void details(String text, int qualityPosition) {
        click(R.id.add_mo);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.detail_text)).setText(text);
        if (qualityPosition >= 0) {
            ((Spinner) dialog.findViewById(R.id.quality_scale_spinner)).setSelection(qualityPosition);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the report's marker by (dx, dy) px, taps it and then its label; returns where it was put. */
    LatLng placeMarker(int dx, int dy) {
        View map = Main.mapViewTwo;
        float dp = map.getResources().getDisplayMetrics().density;
        Projection projection = Main.mapViewTwo.getMap().getProjection();
        Point marker = projection.toScreenLocation(Main.mapViewTwo.getMap().getCameraPosition().target);
        float x = marker.x, y = marker.y - 8 * dp;
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        touch(map, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(map, MotionEvent.ACTION_UP, x + dx, y + dy);
        LatLng placed = projection.fromScreenLocation(new Point(Math.round(x + dx), Math.round(y + dy)));
        float bottom = y + dy;
        touch(map, MotionEvent.ACTION_DOWN, x + dx, bottom - 8 * dp);
        touch(map, MotionEvent.ACTION_UP, x + dx, bottom - 8 * dp);
        map.draw(new Canvas(Bitmap.createBitmap(Math.max(1, map.getWidth()), Math.max(1, map.getHeight()), Bitmap.Config.ARGB_8888)));
        touch(map, MotionEvent.ACTION_DOWN, x + dx, bottom - 34 * dp);
        touch(map, MotionEvent.ACTION_UP, x + dx, bottom - 34 * dp);
        return placed;
    }

    /** The reports the server holds once the SDK's uploads queued so far are done. */
    List<Map<String, String>> uploaded() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return server.store().rows("manual_report");
    }

    @Test
    public void aReportMadeInTheTabReachesTheServer() throws Exception {
        openReportTab();
        click(R.id.call);
        click(R.id.prob1);
        details("Dropped twice on the bridge", -1);
        LatLng placed = placeMarker(60, 40);
        click(R.id.submit);

        assertEquals("Thank you! Your report will be uploaded.", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> rows = uploaded();
        assertEquals(1, rows.size());
        Map<String, String> row = rows.get(0);
        assertEquals("manual", row.get("NAME"));
        assertEquals("phone", row.get("TYPE"));
        assertEquals("dropped", row.get("PROBLEM"));
        assertEquals("0", row.get("PROBLEM_INDEX"));
        assertEquals("Dropped twice on the bridge", row.get("DETAIL_TEXT"));
        assertEquals(placed.latitude, Double.parseDouble(row.get("LATITUDE")), 1e-9);
        assertEquals(placed.longitude, Double.parseDouble(row.get("LONGITUDE")), 1e-9);
        assertNotEquals(52.5, placed.latitude, 1e-6);
        assertEquals("1", row.get("LOCATION_CHOSEN"));
        assertEquals("1", row.get("MORE_INFO_SHOWN"));
    }

    @Test
    public void theProblemFollowsTheTypeAndDetailsLastOneReport() throws Exception {
        openReportTab();
        click(R.id.data);
        assertEquals("Data", ((android.widget.TextView) tab.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(View.INVISIBLE, button(R.id.prob4).getVisibility());
        assertFalse("types wait while the problems show", button(R.id.sms).isClickable());
        click(R.id.back_button);
        click(R.id.sms);
        click(R.id.prob2);
        details("Never came", -1);
        click(R.id.submit);
        click(R.id.submit);
        click(R.id.device);
        click(R.id.submit);

        List<Map<String, String>> rows = uploaded();
        assertEquals(3, rows.size());
        assertEquals("sms", rows.get(0).get("TYPE"));
        assertEquals("not_arrive", rows.get(0).get("PROBLEM"));
        assertEquals("9", rows.get(0).get("PROBLEM_INDEX"));
        assertEquals("Never came", rows.get(0).get("DETAIL_TEXT"));
        assertEquals("0", rows.get(0).get("LOCATION_CHOSEN"));
        assertEquals(0.0, Double.parseDouble(rows.get(0).get("LATITUDE")), 0);
        assertEquals("the type and problem carry over", "not_arrive", rows.get(1).get("PROBLEM"));
        assertEquals("details go with their report", "", rows.get(1).get("DETAIL_TEXT"));
        assertEquals("0", rows.get(1).get("MORE_INFO_SHOWN"));
        assertEquals("a new type clears the problem", "device", rows.get(2).get("TYPE"));
        assertEquals("", rows.get(2).get("PROBLEM"));
        assertEquals("-1", rows.get(2).get("PROBLEM_INDEX"));
    }

    @Test
    public void advancedModeSendsTheQualityChosen() throws Exception {
        DeviceModeUtil.setAdvancedMode(app, true);
        openReportTab();
        click(R.id.call);
        click(R.id.prob4);
        details("Echo", 5);
        click(R.id.submit);

        Map<String, String> row = uploaded().get(0);
        assertEquals("4", row.get("QUALITY_INDEX"));
        assertEquals("Very good", row.get("QUALITY_TEXT"));
        assertEquals("1", row.get("MORE_INFO_SUBMITTED"));
    }

    @Test
    public void aReportWaitsForAConnectionItMaySendOn() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        openReportTab();
        SendingSettings.SendingController.setMode(SendingSettings.SendingMode.WIFI_ONLY);
        click(R.id.call);
        click(R.id.prob1);
        click(R.id.submit);
        assertTrue("not on mobile data in Wi-Fi only mode", uploaded().isEmpty());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        click(R.id.call);
        click(R.id.prob2);
        click(R.id.submit);
        List<Map<String, String>> rows = uploaded();
        assertEquals(2, rows.size());
        assertEquals("dropped", rows.get(0).get("PROBLEM"));
        assertEquals("blocked", rows.get(1).get("PROBLEM"));
    }
}
