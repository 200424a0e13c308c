package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raltatia.datacollection.SdkTest;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.veltalix.raltatia.activities.EducationActivity;
import com.veltalix.raltatia.activities.ExportActivity;
import com.veltalix.raltatia.customwidgets.CustSVGView;
import com.veltalix.raltatia.customwidgets.CustSpeedtestView_alpha;
import com.veltalix.raltatia.customwidgets.CustSwitchView_alpha;
import com.veltalix.raltatia.customwidgets.CustSwitchView_alphaText;
import com.veltalix.raltatia.customwidgets.Switchable;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.SpeedTestDatabase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The newer generation's screens opened through their intents (export, stats and tips), and its widgets. */
@RunWith(RobolectricTestRunner.class)
public class NewerScreensTest extends SdkTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app's speed-test store holds exactly these tests, at these places. */
    private void storeTests(ContentValues... tests) {
        SpeedTestDatabase store = SpeedTestDatabase.getInstance(app);
        synchronized (store) {
            store.open();
            store.database.delete("wifi_speed_one", null, null);
            for (ContentValues test : tests) {
                store.database.insert("wifi_speed_one", null, test);
            }
            store.close();
        }
    }

    private static ContentValues test(double lat, double lon) {
        ContentValues test = new ContentValues();
        test.put("my_lat", lat);
        test.put("my_lon", lon);
        return test;
    }

    private void collect(int rows) {
        for (int i = 0; i < rows; i++) {
            ContentValues row = new ContentValues();
            row.put("TIME", System.currentTimeMillis());
            MeasurementDatabase.getInstance().getDatabase().insert("composite_measurements", null, row);
        }
    }

    private <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void press(Activity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        flushUploads();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Counts from both stores; a forced upload toasts the rows this press sent, not all sent so far; Up goes to Main. */
    @Test
    public void exportCountsAndForceUploadDelta() throws Exception {
        storeTests(test(52.5, 13.4), test(48.1, 11.6));
        collect(2);
        connect(ConnectivityManager.TYPE_WIFI);
        ExportActivity screen = open(ExportActivity.class);
        View content = screen.findViewById(android.R.id.content);
        assertEquals("2", text(content, R.id.collected_fg_value));
        assertEquals("2", text(content, R.id.collected_bg_value));

        press(screen, R.id.force_upload);
        assertEquals("Rows uploaded: 2", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(content, R.id.collected_bg_value));
        collect(3);
        press(screen, R.id.force_upload);
        assertEquals("Rows uploaded: 3", ShadowToast.getTextOfLatestToast());
        assertEquals(5, server.store().rows("composite_measurements").size());

        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(Main.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Without storage the screen asks for it and writes nothing; with it, the stored speed tests land in a CSV file. */
    @Test
    public void exportSavesSpeedTestsToCsv() throws Exception {
        ContentValues stored = test(52.5, 13.4);
        stored.put("dl_speed", "12345");
        stored.put("network_name", "Testnet, LTE");
        storeTests(stored);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExportActivity screen = open(ExportActivity.class);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        screen.findViewById(R.id.btSave_sdcard).performClick();
        assertEquals(5, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals(0, csvFiles(downloads).length);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.btSave_sdcard).performClick();
        File[] files = csvFiles(downloads);
        assertEquals(1, files.length);
        // named by the export's date and time, in characters a file name can hold
        assertTrue(files[0].getName(), files[0].getName().matches("osm_speedtests_\\d{4}_\\d\\d_\\d\\d_T\\d\\d_\\d\\d_\\d\\d\\.csv"));
        List<String> lines = Files.readAllLines(files[0].toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).startsWith("_id,network_connection_type,ping_time,dl_speed,"));
        assertTrue(lines.get(1).contains(",12345,"));
        assertTrue(lines.get(1).contains(",\"Testnet, LTE\","));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Saved to the Downloads folder", ShadowToast.getTextOfLatestToast());
    }

    /** Storage granted at the button's request: the speed tests land in the CSV without a second tap. */
    @Test
    public void exportWritesTheCsvOnceStorageIsGranted() throws Exception {
        storeTests(test(52.5, 13.4));
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExportActivity screen = open(ExportActivity.class);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        screen.findViewById(R.id.btSave_sdcard).performClick();

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(5, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, csvFiles(downloads).length);
    }

    /** Tests and distinct places (1/50 degree cells) from the speed-test store, their levels, and a tip that moves on once a day. */
    @Test
    public void educationShowsStoredTestsAndTheTipOfTheDay() {
        String[] tips = app.getResources().getStringArray(R.array.education_tips);
        storeTests();
        EducationActivity screen = open(EducationActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.layoutCompetition).getVisibility());
        assertEquals("You haven't run any speed tests yet", screen.statsTitle.getText().toString());
        assertEquals(tips[1], screen.tipContent.getText().toString());

        List<ContentValues> tests = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            tests.add(test(52.5 + i * 0.002, 13.4));
        }
        tests.add(test(48.1, 11.6));
        storeTests(tests.toArray(new ContentValues[0]));
        screen = open(EducationActivity.class);
        assertEquals("You've run 10 speed tests in 2 places", screen.statsTitle.getText().toString());
        assertEquals("Very good", screen.testsLabel.getText().toString());
        assertEquals("Getting there", screen.locationsLabel.getText().toString());
        assertEquals("places", screen.locationsCircle.getUnit());
        assertNotEquals(screen.testsCircle.getColor(), screen.locationsCircle.getColor());
        assertEquals("Tip of the day", screen.tipTitle.getText().toString());
        assertEquals(tips[1], screen.tipContent.getText().toString());

        app.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putLong("prefs_last_tip_show_time", System.currentTimeMillis() - 25 * 3600000L).commit();
        assertEquals(tips[2], open(EducationActivity.class).tipContent.getText().toString());
    }

    /** The switches flip on a touch and tell their listener the new state; the gauge's needle points by the speed; the SVG view draws its raw SVG. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void widgetsChangeState() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<Boolean> told = new ArrayList<>();
        CustSwitchView_alphaText labelled = new CustSwitchView_alphaText(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.switchLabels, "1").addAttribute(R.attr.onLabel, "Wi-Fi").addAttribute(R.attr.offLabel, "Cells").build());
        labelled.setTouchListener((v, e) -> told.add(((Switchable) v).getState()));
        assertEquals("Wi-Fi", text(labelled, R.id.onText));
        labelled.findViewById(R.id.on).dispatchTouchEvent(down());
        assertEquals(View.INVISIBLE, labelled.findViewById(R.id.on).getVisibility());
        assertEquals(View.VISIBLE, labelled.findViewById(R.id.off).getVisibility());

        CustSwitchView_alpha slider = new CustSwitchView_alpha(activity, Robolectric.buildAttributeSet().build());
        slider.setTouchListener((v, e) -> told.add(((Switchable) v).getState()));
        slider.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 200, 40);
        View knob = slider.findViewById(R.id.on_off);
        slider.dispatchTouchEvent(down());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(200 - knob.getWidth(), knob.getTranslationX(), 1);
        assertEquals(1f, slider.findViewById(R.id.hole).getScaleX(), 0.01);
        slider.dispatchTouchEvent(down());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, knob.getTranslationX(), 1);
        assertEquals(List.of(false, false, true), told);

        CustSpeedtestView_alpha gauge = new CustSpeedtestView_alpha(activity, 200, 200, true);
        gauge.setSpeed(50);
        PointF needle = needle(gauge.getBitmap());
        assertEquals(100, needle.x, 8);
        assertTrue(needle.y < 40);
        gauge.setSpeed(100);
        needle = needle(gauge.getBitmap());
        assertTrue(needle.x > 150 && needle.y > 130);

        CustSVGView svg = new CustSVGView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.svgResource, "@raw/speed_dialgzip").build());
        svg.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        Bitmap drawn = svg.getBitmap();
        assertEquals(0xFF263238, drawn.getPixel(50, 50));
        assertEquals(0, Color.alpha(drawn.getPixel(1, 1)));
    }

    /** An SVG view made in code without a resource draws nothing instead of crashing. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void svgViewMadeInCodeWithoutAResource() {
        CustSVGView svg = new CustSVGView(Robolectric.setupActivity(Activity.class), 100, 100, false);
        assertEquals(0, Color.alpha(svg.getBitmap().getPixel(50, 50)));
    }

    private static File[] csvFiles(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.startsWith("osm_speedtests_") && name.endsWith(".csv"));
        return files == null ? new File[0] : files;
    }

    private static MotionEvent down() {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
    }

    /** The middle of the needle's orange pixels. */
    private static PointF needle(Bitmap b) {
        float x = 0, y = 0;
        int n = 0;
        for (int i = 0; i < b.getWidth(); i++) {
            for (int j = 0; j < b.getHeight(); j++) {
                int p = b.getPixel(i, j);
                if (Color.red(p) > 200 && Color.green(p) > 60 && Color.green(p) < 160 && Color.blue(p) < 80) {
                    x += i;
                    y += j;
                    n++;
                }
            }
        }
        assertTrue(n > 0);
        return new PointF(x / n, y / n);
    }
}
