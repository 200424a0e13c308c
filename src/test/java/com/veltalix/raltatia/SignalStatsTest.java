package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.upload.DataUploader;
import com.veltalix.raltatia.library.BarRect;
import com.veltalix.raltatia.library.CustHourBarGraph;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.UserLocationOverlay;
import com.veltalix.raltatia.statsviews.FragmentPagerSupport;
import com.veltalix.raltatia.statsviews.FragmentTabsPager;
import com.veltalix.raltatia.statsviews.HistoryDetailFlipper;
import com.veltalix.raltatia.statsviews.SignalBarChart;
import com.veltalix.raltatia.statsviews.SignalPieChart;
import com.veltalix.raltatia.statsviews.SignalStrength;
import com.veltalix.raltatia.statsviews.TabFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.BackendServer;

/** The signal statistics screens, on the cell scans and measurements the SDK stored. */
@RunWith(RobolectricTestRunner.class)
public class SignalStatsTest {

    static final long MINUTE = 60000L, HOUR = 60 * MINUTE;
    Context app;
    long now = System.currentTimeMillis();

    @Before
    public void mainHasRun() {
        app = RuntimeEnvironment.getApplication();
        Main.appResources = app.getResources();
    }

    /** A cell scan of the serving LTE cell. */
    void cellScan(long time, int dbm) {
        ContentValues v = new ContentValues();
        v.put("TIME", time);
        v.put("CN_REGISTERED", true);
        v.put("CN_LTE_DBM", dbm);
        MeasurementDatabase.getInstance().getDatabase().insert("cell_scan", null, v);
    }

    /** A periodic measurement: the network and, when given, the place. */
    void measurement(long time, int networkType, Double lat, Double lng) {
        ContentValues v = new ContentValues();
        v.put("TIME", time);
        v.put("NETWORK_TYPE_INT", networkType);
        v.put("SS_STATE", 0);
        v.put("CALL_STATE", 0);
        v.put("LATITUDE", lat);
        v.put("LONGITUDE", lng);
        MeasurementDatabase.getInstance().getDatabase().insert("composite_measurements", null, v);
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    Intent period(Class<?> screen, int position) {
        return new Intent(app, screen).putExtra("position", position).putExtra("numItems", 24).putExtra("hourDay12", 1);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The bar of an hour (0 the last one) in a graph whose chart is 360 by 110 pixels inside its margin. */
    static BarRect bar(CustHourBarGraph graph, int hour) {
        int margin;
        try {
            java.lang.reflect.Field density = Main.class.getDeclaredField("density");
            density.setAccessible(true);
            margin = Math.round(25 * density.getFloat(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        int w = 360 + 2 * margin, h = 110 + 2 * margin;
        graph.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, w, h);
        graph.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
        return graph.findBarAt(360 - (hour + 1.5f) * 360 / 25f, 109);
    }

    @Test
    public void signalStrengthShowsTheLastDaysAverage() throws Exception {
        cellScan(now - 10 * MINUTE, -83);
        cellScan(now - 20 * MINUTE, -79);
        cellScan(now - 48 * HOUR, -113);
        // uploaded on Wi-Fi, once
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        BackendServer server = BackendServer.start(0).useAsProxy();
        assertEquals(3, DataUploader.getInstance().upload(false));
        assertEquals(0, DataUploader.getInstance().upload(false));
        server.stop();
        System.clearProperty("http.proxyHost");
        SignalStrength screen = open(SignalStrength.class, new Intent(app, SignalStrength.class));
        assertEquals("-81 ", text(screen.getWindow().getDecorView(), R.id.rssi_avg_two));
    }

    @Test
    public void signalBarChartDrawsTheHoursWithReadings() {
        cellScan(now - 10 * MINUTE, -83);
        cellScan(now - 3 * HOUR - 10 * MINUTE, -63);
        SignalBarChart screen = open(SignalBarChart.class, new Intent(app, SignalBarChart.class));
        CustHourBarGraph graph = (CustHourBarGraph) ((LinearLayout) screen.findViewById(R.id.barchart_placeholder)).getChildAt(0);
        assertTrue(bar(graph, 0).visible);
        assertTrue(bar(graph, 3).visible);
        assertFalse(bar(graph, 1).visible);
        assertTrue(bar(graph, 3).top < bar(graph, 0).top);
    }

    @Test
    public void signalPieChartSharesTheTimeOnEachNetwork() {
        measurement(now - MINUTE, 3, null, null);
        for (int i = 0; i < 3; i++) measurement(now - 2 * MINUTE, 13, null, null);
        SignalPieChart screen = open(SignalPieChart.class, new Intent(app, SignalPieChart.class));
        assertTrue(text(screen.getWindow().getDecorView(), R.id.percent_time_3G).matches("3G\\D*25%"));
        assertTrue(text(screen.getWindow().getDecorView(), R.id.percent_time_4G).matches("4G\\D*75%"));
    }

    @Test
    public void historyDetailShowsThePeriodOnTheMapAndFlipsRound() {
        cellScan(now, -83);
        measurement(now, 13, 51.5, -0.12);
        HistoryDetailFlipper screen = open(HistoryDetailFlipper.class, period(HistoryDetailFlipper.class, 23));
        ViewFlipper flipper = screen.findViewById(R.id.pager);
        assertEquals("48%  -83 dBm  15asu", text(flipper.getCurrentView(), R.id.rssi_avg_two));
        MapView map = screen.findViewById(R.id.map);
        assertTrue(map.getOverlays().get(0) instanceof UserLocationOverlay);
        Point at = map.getProjection().toPixels(new GeoPoint(51500000, -120000), null);
        assertEquals(map.getWidth() / 2f, at.x, 1);
        assertEquals(map.getHeight() / 2f, at.y, 1);

        screen.findViewById(R.id.goto_next).performClick();
        assertEquals(app.getString(R.string.no_data), text(flipper.getCurrentView(), R.id.rssi_avg_two));
        assertEquals(View.VISIBLE, flipper.getCurrentView().findViewById(R.id.reading_na).getVisibility());
    }

    @Test
    public void hourPagerShowsTheCurrentHourAndWrapsRound() {
        cellScan(now, -83);
        FragmentPagerSupport screen = open(FragmentPagerSupport.class, period(FragmentPagerSupport.class, 23));
        ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals(23, pager.getCurrentItem());
        boolean shown = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown |= "48%  -83 dBm  15asu".equals(text(pager.getChildAt(i), R.id.rssi_avg_two));
        }
        assertTrue(shown);
        screen.findViewById(R.id.goto_next).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void detailTabsSwitchTheBarsBetweenPercentAndDbm() {
        cellScan(now, -63);
        FragmentTabsPager screen = open(FragmentTabsPager.class,
                new Intent(app, FragmentTabsPager.class).putExtra("chart_type", "bar_chart"));
        assertEquals(2, ((android.widget.TabHost) screen.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
        assertEquals(app.getString(R.string.bar_chart_det),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ViewPager pager = screen.findViewById(R.id.pager);
        TabFragment hourly = (TabFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":0");
        CustHourBarGraph graph = (CustHourBarGraph) ((ViewGroup) hourly.getView().findViewById(R.id.barchart_placeholder)).getChildAt(0);
        float percentTop = bar(graph, 0).top;
        shadowOf(screen).clickMenuItem(R.id.share);
        assertNotEquals(percentTop, bar(graph, 0).top, 0.5f);
    }
}
