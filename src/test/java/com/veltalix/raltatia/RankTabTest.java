package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.Tour;
import com.veltalix.raltatia.viewcontrollers.Tab_Mapview_Google;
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
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Rank tab: heat-map tiles and the network ranking from the coverage server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankTabTest {

    static final double LAT = 48.85, LNG = 2.35;
    BackendServer server;
    ActivityController<Main> main;

    /** A server holding no measurements yet, the tab's selection as a new process has it, the user at LAT/LNG. */
    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0).useAsProxy();
        for (String[] s : new String[][] {{"networkId", "all"}, {"networkName", null}, {"networkTypeName", null},
                {"networkTypeQuery", "netwkType[]=2G&netwkType[]=3G&netwkType[]=4G"}}) {
            Field f = Tab_Mapview_Google.class.getDeclaredField(s[0]);
            f.setAccessible(true);
            f.set(null, s[1]);
        }
        Location here = new Location("gps");
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        Tab_Overview.info.location = here;
    }

    @After
    public void tearDown() throws Exception {
        if (main != null) main.pause().stop().destroy();
        server.stop();
    }

    void measure(String operator, String mccMnc, int dbm, int type, double lat, double lng) {
        Map<String, String> row = new HashMap<>();
        row.put("TIME", String.valueOf(System.currentTimeMillis()));
        row.put("LATITUDE", String.valueOf(lat));
        row.put("LONGITUDE", String.valueOf(lng));
        row.put("DBM", String.valueOf(dbm));
        row.put("NETWORK_TYPE_INT", String.valueOf(type));
        row.put("OPERATOR_NAME", operator);
        row.put("MCC_MNC", mccMnc);
        server.store().add("composite_measurements", row);
    }

    /** Main as the launcher starts it for a returning user, on its Rank tab. */
    View openRankTab() {
        MainSupport.resetStatics();
        RuntimeEnvironment.getApplication().getSharedPreferences("default", 0).edit().putBoolean("first_use", false)
                .putBoolean("first_use1", false).putBoolean("first_use_temp", false).putBoolean("rated", true)
                .putLong("first_use_time", System.currentTimeMillis()).commit();
        main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup();
        Main.tabHost.setCurrentTabByTag("Rank");
        idle();
        return main.get().getWindow().getDecorView();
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

    /** A tap: the rest of the gesture reaches the view only when it takes the first touch. */
    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        if (v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0))) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        idle();
    }

    /** The screen point of a place on the Rank tab's map. */
    static Point onScreen(double lat, double lng) {
        Point p = Main.mapViewOne.getMap().getProjection().toScreenLocation(new LatLng(lat, lng));
        int[] at = new int[2];
        Main.mapViewOne.getLocationOnScreen(at);
        return new Point(p.x + at[0], p.y + at[1]);
    }

    /** Whether the map shows coverage colour at a place (anything but its plain ground). */
    static boolean heat(Bitmap shot, double lat, double lng) {
        Point p = onScreen(lat, lng);
        return shot.getPixel(p.x, p.y) != 0xFFEDEAE2;
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.netname)).getText().toString());
        }
        return names;
    }

    /** The map shows the server's heat tiles where there are measurements; the rank lists the area's networks, best first. */
    @Test
    public void showsHeatTilesAndTheRankingOfTheArea() throws Exception {
        measure("Zeta", "00101", -70, 13, LAT, LNG);
        measure("Zeta", "00101", -72, 13, LAT, LNG);
        measure("Beta", "00102", -105, 13, LAT, LNG);
        View root = openRankTab();

        assertTrue(heat(MainSupport.draw(root), LAT, LNG));
        assertFalse(heat(MainSupport.draw(root), LAT - 0.1, LNG - 0.2));

        touch(root.findViewById(R.id.netranker));
        final ListView list = root.findViewById(R.id.list_simple);
        await(() -> list.getChildCount() == 2);
        assertEquals(View.VISIBLE, root.findViewById(R.id.netranker2).getVisibility());
        assertEquals(List.of("Zeta", "Beta"), names(list));
        assertEquals("Based on 3 measurements in this area", ((TextView) root.findViewById(R.id.meta_stats)).getText().toString());
        touch(root.findViewById(R.id.advanced_switch));
        final ListView adv = root.findViewById(R.id.list);
        assertEquals(View.VISIBLE, adv.getVisibility());
        await(() -> adv.getChildCount() == 2);
        assertEquals(List.of("Zeta", "Beta"), names(adv));
        assertEquals("100", ((TextView) adv.getChildAt(0).findViewById(R.id.reliability)).getText().toString());
    }

    static RadioButton option(RadioGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton b = (RadioButton) group.getChildAt(i);
            if (b.getText().toString().trim().equals(label)) return b;
        }
        throw new AssertionError("no option " + label);
    }

    /** Closes the network selector and waits for it to slide away. */
    static void close(View root) {
        root.findViewById(R.id.close_net_selector).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.network_selector).getVisibility());
    }

    static String legend(View root) {
        return ((TextView) root.findViewById(R.id.now_viewing_legend)).getText().toString();
    }

    /** The network and type selectors (advanced mode) narrow the tiles and tell it in the legend. */
    @Test
    public void pickingANetworkAndATypeMapsOnlyThose() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("default", 0).edit().putBoolean("advanced_mode", true).commit();
        double lat2 = LAT + 0.05, lng2 = LNG + 0.08;
        measure("Zeta", "00101", -70, 13, LAT, LNG);
        measure("Beta", "00102", -80, 1, lat2, lng2);
        View root = openRankTab();
        final RadioGroup networks = root.findViewById(R.id.networks_group);
        await(() -> networks.getChildCount() == 3);
        assertEquals("Now viewing all networks on all network types", legend(root));
        Bitmap shot = MainSupport.draw(root);
        assertTrue(heat(shot, LAT, LNG) && heat(shot, lat2, lng2));

        root.findViewById(R.id.network_selector_button).performClick();
        option(networks, "Beta").performClick();
        close(root);
        assertEquals("Now viewing Beta on all network types", legend(root));
        assertEquals("Beta - All", ((TextView) root.findViewById(R.id.network_selector_button)).getText().toString());
        shot = MainSupport.draw(root);
        assertTrue(!heat(shot, LAT, LNG) && heat(shot, lat2, lng2));

        root.findViewById(R.id.network_selector_button).performClick();
        option((RadioGroup) root.findViewById(R.id.network_types_group), "4G").performClick();
        close(root);
        assertEquals("Now viewing Beta on 4G", legend(root).trim());
        shot = MainSupport.draw(root);
        assertTrue(!heat(shot, LAT, LNG) && !heat(shot, lat2, lng2));
    }

    /** Tiles are asked for by zoom/x/y of the view, network and types; the zoom stays within 4..15. */
    @Test
    public void tilesAreAskedForTheViewAtAClampedZoom() throws Exception {
        final List<BackendServer.Request> asked = new CopyOnWriteArrayList<>();
        server.route("tiles-prod.coverage.example/app/getimage.php", (request, store) -> {
            asked.add(request);
            return new BackendServer.Response(404, "text/plain", new byte[0]);
        });
        View root = openRankTab();
        MainSupport.draw(root);
        BackendServer.Request tile = asked.get(0);
        assertEquals("android", tile.params.get("client"));
        assertEquals("9", tile.params.get("zoom"));
        assertEquals(List.of("2G", "3G", "4G"), tile.all("netwkType[]"));
        assertEquals("all", tile.params.get("netwkID"));
        int x = (int) Math.floor((LNG + 180) / 360 * 512);
        boolean here = false;
        for (BackendServer.Request r : asked) here |= r.params.get("x").equals(String.valueOf(x));
        assertTrue(here);

        asked.clear();
        Main.mapViewOne.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG), 18));
        idle();
        assertEquals(15f, Main.mapViewOne.getMap().getCameraPosition().zoom, 0f);
        MainSupport.draw(root);
        for (BackendServer.Request r : asked) assertEquals("15", r.params.get("zoom"));
        assertFalse(asked.isEmpty());
    }

    /** An area without measurements says so; a failing server leaves the rank and the map without data. */
    @Test
    public void withoutDataOrServerNoRankingIsShown() throws Exception {
        View root = openRankTab();
        touch(root.findViewById(R.id.netranker));
        final TextView meta = root.findViewById(R.id.meta_stats);
        await(() -> meta.getText().length() > 0);
        assertEquals("No measurements in this area yet", meta.getText().toString());
        assertEquals(0, ((ListView) root.findViewById(R.id.list_simple)).getChildCount());

        measure("Zeta", "00101", -70, 13, LAT, LNG);
        BackendServer.Handler failing = (request, store) -> new BackendServer.Response(500, "text/plain", new byte[0]);
        server.route("coverage.example/api/v1/stats_comparison/ios/", failing);
        server.route("tiles-prod.coverage.example/app/getimage.php", failing);
        Main.mapViewOne.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG), 10));
        Thread.sleep(1000);
        idle();
        assertEquals("No measurements in this area yet", meta.getText().toString());
        assertEquals(0, ((ListView) root.findViewById(R.id.list_simple)).getChildCount());
        touch(root.findViewById(R.id.net_rank_title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(heat(MainSupport.draw(root), LAT, LNG));
    }

    /** Help on the Rank tab opens the coverage tour, whose buttons step through its three pages and end it. */
    @Test
    public void helpStepsThroughTheCoverageTour() throws Exception {
        openRankTab();
        shadowOf(main.get()).clickMenuItem(R.id.help);
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("coverage", started.getStringExtra("tour_page"));
        Tour tour = Robolectric.buildActivity(Tour.class, started).setup().get();
        TextView below = tour.findViewById(R.id.belowcenter), above = tour.findViewById(R.id.abovecenter);
        Button next = tour.findViewById(R.id.next);
        assertEquals(tour.getString(R.string.tourCoverage1), below.getText().toString());
        next.performClick();
        assertEquals(View.VISIBLE, above.getVisibility());
        assertEquals(View.INVISIBLE, below.getVisibility());
        assertEquals(tour.getString(R.string.tourCoverage2), above.getText().toString());
        next.performClick();
        assertEquals(tour.getString(R.string.tourCoverage3), below.getText().toString());
        assertEquals("OK", next.getText().toString());
        tour.findViewById(R.id.prev).performClick();
        assertEquals(View.VISIBLE, above.getVisibility());
        next.performClick();
        next.performClick();
        assertTrue(tour.isFinishing());
    }
}
