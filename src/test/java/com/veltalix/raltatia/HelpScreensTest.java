package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.sending.SendingSettings;
import com.veltalix.raltatia.activities.CompassProblemsActivity;
import com.veltalix.raltatia.activities.ImproveSignalActivity;
import com.veltalix.raltatia.library.AndroidVersion;
import com.veltalix.raltatia.library.DataSharing;
import com.veltalix.raltatia.library.DataSharingLayout;
import com.veltalix.raltatia.library.DataSharingSettings;
import com.veltalix.raltatia.library.DataSharingTablet;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.Tab_Cache;
import com.veltalix.raltatia.library.Tab_DBViewer;
import com.veltalix.raltatia.library.Tab_Test;
import com.veltalix.raltatia.library.Troubleshooting;
import com.veltalix.raltatia.library.UsingApp;
import com.veltalix.raltatia.library.UsingAppLayout;
import com.veltalix.raltatia.library.UsingAppTablet;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The help screens, the data sharing panels, the cells download and the database viewer. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    Context app;
    SharedPreferences prefs;

    /** What Main leaves to the screens after it: its resources and the app's context. */
    @Before
    public void mainHasRun() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("default", Context.MODE_PRIVATE);
        Main.appResources = app.getResources();
        Tab_Overview.appContext = app;
    }

    /** The settings these tests change go back to a new process's, for the tests after them. */
    @After
    public void newProcessAgain() {
        Tab_Overview.appContext = null;
        Main.notifyDeadCells = Main.notifyDataLoss = Main.reportDroppedCalls = Main.flagX = false;
        Main.sendData = Main.sendDataBackground = true;
        Main.sendDataBgFaster = Main.sendDataBgFastest = false;
        DataSharingSettings.applySharingLevel(false);
        Main.uploadPreference = null;
        AndroidVersion.minRssiNotificationThreshold = AndroidVersion.noteType = 1;
    }

    <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(app, screen);
        assertEquals(screen.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Whether a text view under root reads text. */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void troubleshootingLeadsToTheCompassHelpAndTheLocationSettings() {
        Troubleshooting t = open(Troubleshooting.class);
        click(t, R.id.compass_trouble);
        Intent compass = next(t);
        assertEquals(CompassProblemsActivity.class.getName(), compass.getComponent().getClassName());
        Activity help = Robolectric.buildActivity(CompassProblemsActivity.class, compass).setup().get();
        assertTrue(shows(help.findViewById(android.R.id.content), app.getString(R.string.compass_problems_det)));

        click(t, R.id.location_trouble);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(t).getAction());
    }

    @Test
    public void helpListOptionsOpenWhatTheyName() {
        UsingApp help = open(UsingApp.class);
        ListView list = help.findViewById(R.id.list_p);
        int[] names = {R.string.improve_signal, R.string.troubleshooting, R.string.about_measures,
                R.string.why_so_many_towers, R.string.app_web};
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertTrue(shows(list.getAdapter().getView(i, null, list), app.getString(names[i])));
        }
        list.performItemClick(null, 0, 0);
        assertEquals(ImproveSignalActivity.class.getName(), next(help).getComponent().getClassName());
        list.performItemClick(null, 1, 1);
        assertEquals(Troubleshooting.class.getName(), next(help).getComponent().getClassName());
        list.performItemClick(null, 4, 4);
        assertEquals(Uri.parse(app.getString(R.string.app_URL)), next(help).getData());
        list.performItemClick(null, 3, 3);
        assertEquals(app.getString(R.string.why_so_many_towers_det),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The measures help, and from it the improve-signal help.
        list.performItemClick(null, 2, 2);
        AlertDialog measures = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shows(measures.getWindow().getDecorView(), app.getString(R.string.about_measures_det)));
        measures.findViewById(R.id.improve_signal).performClick();
        assertEquals(ImproveSignalActivity.class.getName(), next(help).getComponent().getClassName());
    }

    @Test
    public void improveSignalHelpOpensTheRepeaterStore() {
        ImproveSignalActivity help = open(ImproveSignalActivity.class);
        assertTrue(shows(help.findViewById(android.R.id.content), app.getString(R.string.improve_signal_det)));
        click(help, R.id.visit_repeaterstore);
        Intent store = next(help);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(app.getString(R.string.repeater_store_url)), store.getData());
    }

    /** The tablet screens keep one panel; opened again, it moves into the new screen. */
    @Test
    public void tabletScreensShowTheirPanelEachTimeTheyOpen() {
        for (int round = 0; round < 2; round++) {
            ViewGroup holder = open(UsingAppTablet.class).findViewById(R.id.v_holder);
            assertTrue(holder.getChildAt(0) instanceof UsingAppLayout);
            holder = open(DataSharingTablet.class).findViewById(R.id.v_holder);
            assertTrue(holder.getChildAt(0) instanceof DataSharingLayout);
        }
    }

    @Test
    public void boostOpensTheSpeedTab() {
        Tab_Test test = open(Tab_Test.class);
        click(test, R.id.boost);
        Intent speed = next(test);
        assertEquals(Uri.parse("raltatia:tab/1"), speed.getData());
        assertEquals(Main.class.getName(), app.getPackageManager().resolveActivity(speed, 0).activityInfo.name);
    }

    @Test
    public void dataSharingPanelShowsAndStoresTheNotificationSettings() {
        Main.notifyDeadCells = true;
        Main.notifyDataLoss = false;
        Main.reportDroppedCalls = true;
        AndroidVersion.minRssiNotificationThreshold = 10;
        AndroidVersion.noteType = Notification.DEFAULT_VIBRATE;
        DataSharing panel = open(DataSharing.class);
        assertTrue(((CheckBox) panel.findViewById(R.id.notify)).isChecked());
        assertFalse(((CheckBox) panel.findViewById(R.id.notify_data)).isChecked());
        assertTrue(((CheckBox) panel.findViewById(R.id.report_dropped_calls)).isChecked());
        assertTrue(((RadioButton) panel.findViewById(R.id.vibrate_only)).isChecked());
        assertEquals(app.getString(R.string.note_thresh_det) + "10 " + app.getString(R.string.asu),
                ((TextView) panel.findViewById(R.id.note_thresh_lvl)).getText().toString());

        click(panel, R.id.i_notify_data);
        assertTrue(Main.notifyDataLoss);
        assertTrue(prefs.getBoolean("notify_me_at_dataloss", false));
        click(panel, R.id.sound);
        assertEquals(Notification.DEFAULT_SOUND, prefs.getInt("note_type", 0));
        click(panel, R.id.nonote);
        assertFalse(Main.notifyDeadCells || Main.notifyDataLoss || Main.reportDroppedCalls);
        assertFalse(prefs.getBoolean("notify_me_at_deadcells", true) || prefs.getBoolean("report_dropped_calls", true));
    }

    @Test
    public void dataSharingSettingsShowTheStoredLevelAndApplyAChoice() {
        DataSharingSettings.setSharingLevel(3, app);
        Main.uploadPreference = Main.UploadPreference.WIFI_ONLY;
        DataSharingSettings settings = open(DataSharingSettings.class);
        assertTrue(((RadioButton) settings.findViewById(R.id.medium_bg_ds)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.wifi_only)).isChecked());

        click(settings, R.id.no_ds);
        assertEquals(0, DataSharingSettings.getSharingLevel());
        assertFalse(prefs.getBoolean("send_data", true));
        click(settings, R.id.wifi_3g);
        assertEquals(SendingSettings.SendingMode.ALWAYS_ALLOW_3G, SendingSettings.SendingController.getMode());
        assertEquals(Main.UploadPreference.THREE_G, Main.uploadPreference);
        assertEquals(3, prefs.getInt("upload_pref", 0));
    }

    @Test
    public void cacheDownloadStoresTheCellsDatabase() throws Exception {
        BackendServer server = BackendServer.start(0).useAsProxy();
        try {
            Main.flagX = false;
            Tab_Cache cache = open(Tab_Cache.class);
            click(cache, R.id.cache);
            assertTrue(Main.flagX);

            click(cache, R.id.download);
            File file = new File(app.getFilesDir(), "cellsmap.sqlite");
            waitFor(() -> "Downlaoded!".equals(ShadowToast.getTextOfLatestToast()));
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try {
                assertEquals(1, android.database.DatabaseUtils.longForQuery(db,
                        "select count(*) from sqlite_master where type = 'table' and name = 'cells'", null));
            } finally {
                db.close();
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void databaseViewerCountsTheStores() throws Exception {
        SQLiteDatabase db = MeasurementDatabase.getInstance().getDatabase();
        for (int i = 0; i < 3; i++) {
            ContentValues v = new ContentValues();
            v.put("TIME", System.currentTimeMillis());
            db.insert("cell_scan", null, v);
        }
        for (int i = 0; i < 3; i++) {
            ContentValues v = new ContentValues();
            v.put("TIME", System.currentTimeMillis());
            v.put("WF_BSSID", i == 0 ? null : "00:11:22:33:44:5" + i);
            db.insert("composite_measurements", null, v);
        }
        app.getSharedPreferences("oscontribution", 0).edit().putLong("uploaded_composite_measurements", 40)
                .putLong("uploaded_cell_scan", 5).commit();

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Tab_DBViewer()).commitNow();
        View viewer = host.findViewById(android.R.id.content);
        waitFor(() -> "45".contentEquals(((TextView) viewer.findViewById(R.id.last_upload)).getText()));
        assertEquals("3", ((TextView) viewer.findViewById(R.id.cells_db)).getText().toString());
        assertEquals("2", ((TextView) viewer.findViewById(R.id.wifi_db)).getText().toString());
        assertEquals("Measurements that heard a Wi-Fi network", ((TextView) ((ViewGroup) viewer.findViewById(R.id.wifi_db)
                .getParent()).getChildAt(2)).getText().toString());
    }
}
