package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raltatia.datacollection.DataCollectionSettings;
import com.raltatia.datacollection.ExportSettings;
import com.raltatia.datacollection.SdkTest;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.schedule.CollectionScheduler;
import com.raltatia.datacollection.routines.RoutineTable;
import com.raltatia.datacollection.sending.SendingSettings;
import com.veltalix.raltatia.activities.SettingsActivityNew;
import com.veltalix.raltatia.library.AndroidVersion;
import com.veltalix.raltatia.library.DataSharingSettings;
import com.veltalix.raltatia.library.DeviceFlags;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.SpeedTestDatabase;
import com.veltalix.raltatia.services.ExportDataIntentService;
import com.veltalix.raltatia.services.ForceUploadDataIntentService;
import com.veltalix.raltatia.ui.views.CustomSlider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

/** The settings screen opened through its intent, and the export and force-upload services it starts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends SdkTest {

    SharedPreferences prefs;
    BackendServer server;
    int scanSpeed;

    @Before
    public void setUp() {
        prefs = app.getSharedPreferences("default", Context.MODE_PRIVATE);
        scanSpeed = CollectionScheduler.getSpeed();
        // The screen's collection-level task runs at once, as if its worker thread were quick.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The server stops; the statics the screen sets go back to a new process's, for the tests that follow. */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
            System.clearProperty("http.proxyHost");
        }
        Main.sendData = Main.sendDataBackground = true;
        Main.sendDataBgFaster = Main.sendDataBgFastest = false;
        Main.reportDroppedCalls = Main.notifyDeadCells = Main.autoExport = false;
        AndroidVersion.noteType = Notification.DEFAULT_SOUND;
        DeviceFlags.themeSetting = 0;
        DataSharingSettings.sharingLevel = 0;
        CollectionScheduler.setSpeed(scanSpeed);
    }

    SettingsActivityNew open() {
        return Robolectric.buildActivity(SettingsActivityNew.class, new Intent(app, SettingsActivityNew.class)).setup().get();
    }

    /** Taps a row or button of the screen; the dialog it opens. */
    AlertDialog tap(SettingsActivityNew screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(SettingsActivityNew screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Runs the export or force-upload service the screen started, as the system runs it; whether there was one. */
    boolean runStartedService(Class<? extends IntentService> service) {
        for (Intent intent : MainSupport.startedServices()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                Robolectric.buildIntentService(service, intent).create().handleIntent();
                return true;
            }
        }
        return false;
    }

    Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
    }

    /** The sending choice reaches the SDK on OK only; a cancelled choice is dropped; the screen shows the mode in force. */
    @Test
    public void sendingChoiceSetsTheSdkSendingMode() {
        SendingSettings.SendingController.setMode(SendingSettings.SendingMode.WIFI_PRIORITIZED);
        SettingsActivityNew screen = open();
        assertEquals("Wi-Fi prioritized", text(screen, R.id.tvSendingModeSubtitle));

        AlertDialog dialog = tap(screen, R.id.llSendingData);
        assertTrue(((RadioButton) dialog.findViewById(R.id.rbWifiPrioritized)).isChecked());
        dialog.findViewById(R.id.rb3G).performClick();
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SendingSettings.SendingMode.WIFI_PRIORITIZED, SendingSettings.SendingController.getMode());

        dialog = tap(screen, R.id.llSendingData);
        assertTrue(((RadioButton) dialog.findViewById(R.id.rbWifiPrioritized)).isChecked());
        dialog.findViewById(R.id.rb3G).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(SendingSettings.SendingMode.ALWAYS_ALLOW_3G, SendingSettings.SendingController.getMode());
        assertEquals("Wi-Fi and mobile data", text(screen, R.id.tvSendingModeSubtitle));

        dialog = tap(screen, R.id.llSendingData);
        dialog.findViewById(R.id.rbOnlyWifi).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(SendingSettings.SendingMode.WIFI_ONLY, SendingSettings.SendingController.getMode());
        assertEquals("Wi-Fi only", text(open(), R.id.tvSendingModeSubtitle));
    }

    /** The slider sets the sharing level: the flags Main reads, and the SDK's background collection (on at 4, off at 0). */
    @Test
    public void collectionSliderSetsTheSharingLevel() {
        DataSharingSettings.setSharingLevel(2, app);
        settle();
        SettingsActivityNew screen = open();
        CustomSlider slider = screen.findViewById(R.id.dataCollectionSlider);
        assertEquals(2, slider.getProgress());
        assertEquals("~100", text(screen, R.id.tvSignalReadingsPerDay));

        for (int i = 0; i < 2; i++) {
            slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        settle();
        assertEquals(4, DataSharingSettings.getSharingLevel());
        assertTrue(prefs.getBoolean("send_data_bg_fastest", false));
        assertEquals("~1000", text(screen, R.id.tvSignalReadingsPerDay));
        assertEquals(DataCollectionSettings.CollectionSpeed.FASTEST.rate, CollectionScheduler.getSpeed());
        assertEquals(2, RoutineTable.getRoutineNames("PERIODIC").size());

        for (int i = 0; i < 4; i++) {
            slider.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        settle();
        assertFalse(prefs.getBoolean("send_data", true));
        assertFalse(Main.sendData);
        assertTrue(RoutineTable.getRoutineNames("PERIODIC").isEmpty());
        assertEquals(0, ((CustomSlider) open().findViewById(R.id.dataCollectionSlider)).getProgress());

        // the data-sharing panel's level is the one the slider shows
        Robolectric.buildActivity(DataSharingSettings.class).setup().get().findViewById(R.id.foreground_ds).performClick();
        assertEquals(1, ((CustomSlider) open().findViewById(R.id.dataCollectionSlider)).getProgress());
    }

    /** Notification type, the dropped-call and no-signal checks and the theme are stored where Main loads them from. */
    @Test
    public void choicesAreWhatMainLoads() {
        Main.reportDroppedCalls = true;
        Main.notifyDeadCells = false;
        SettingsActivityNew screen = open();
        assertEquals("Sound", text(screen, R.id.tvNotificationTypeSubtitle));
        assertFalse(screen.findViewById(R.id.seekBarNotifications).isEnabled());

        AlertDialog dialog = tap(screen, R.id.llNotificationType);
        assertTrue(((RadioButton) dialog.findViewById(R.id.rbNotificationSound)).isChecked());
        dialog.findViewById(R.id.rbNotificationVibrate).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        screen.findViewById(R.id.cbDroppedCalls).performClick();
        screen.findViewById(R.id.cbSignal).performClick();
        assertTrue(screen.findViewById(R.id.seekBarNotifications).isEnabled());

        // Main at its next start.
        Main.reportDroppedCalls = true;
        Main.notifyDeadCells = false;
        AndroidVersion.noteType = Notification.DEFAULT_SOUND;
        Main.loadPreferences(prefs);
        assertEquals(Notification.DEFAULT_VIBRATE, AndroidVersion.noteType);
        assertFalse(Main.reportDroppedCalls);
        assertTrue(Main.notifyDeadCells);

        screen.findViewById(R.id.swToggleNightMode).performClick();
        assertEquals(R.style.AppTheme_Night, DeviceFlags.getThemeId(app));
    }

    /** Auto-save asks for storage first and stays off until it is granted; then the SDK exports before uploads. */
    @Test
    public void autoSaveWaitsForStoragePermission() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsActivityNew screen = open();
        SwitchCompat autoSave = screen.findViewById(R.id.swAutoSaveToSd);
        autoSave.performClick();
        assertFalse(autoSave.isChecked());
        assertFalse(ExportSettings.isAutoExportEnabled());
        assertEquals(4, shadowOf(screen).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(autoSave.isChecked());
        assertTrue(ExportSettings.isAutoExportEnabled());
        assertTrue(prefs.getBoolean("auto_export", false));
    }

    /** Export: the speed tests land in a CSV file in Downloads, and the notification says so. */
    @Test
    public void exportWritesTheSpeedTestsToCsv() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SpeedTestDatabase tests = SpeedTestDatabase.getInstance(app);
        tests.open();
        ContentValues test = new ContentValues();
        test.put("dl_speed", "12345");
        tests.database.insert("wifi_speed_one", null, test);
        tests.close();

        press(tap(open(), R.id.btExportData), DialogInterface.BUTTON_POSITIVE);
        assertTrue(runStartedService(ExportDataIntentService.class));

        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .listFiles((dir, name) -> name.startsWith("osm_speedtests_") && name.endsWith(".csv"));
        assertEquals(1, files.length);
        // the stored test under the header (NewerScreensTest checks the CSV's format)
        assertEquals(2, Files.readAllLines(files[0].toPath()).size());
        assertEquals("File saved successfully.", notification().extras.getString(Notification.EXTRA_TEXT));
    }

    /** Force upload sends the collected rows to the server and tells how many; with nothing new, says so. */
    @Test
    public void forceUploadSendsTheCollectedRows() throws Exception {
        server = BackendServer.start(0).useAsProxy();
        connect(ConnectivityManager.TYPE_WIFI);
        for (int i = 0; i < 3; i++) {
            ContentValues row = new ContentValues();
            row.put("TIME", System.currentTimeMillis());
            MeasurementDatabase.getInstance().getDatabase().insert("composite_measurements", null, row);
        }
        SettingsActivityNew screen = open();

        press(tap(screen, R.id.btForceUpload), DialogInterface.BUTTON_POSITIVE);
        assertTrue(runStartedService(ForceUploadDataIntentService.class));
        flushUploads();
        assertEquals(3, server.store().rows("composite_measurements").size());
        assertEquals("Upload successful", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Rows uploaded: 3", notification().extras.getString(Notification.EXTRA_TEXT));
        try (Cursor c = MeasurementDatabase.getInstance().getDatabase().rawQuery("select * from composite_measurements", null)) {
            assertEquals(0, c.getCount());
        }

        press(tap(screen, R.id.btForceUpload), DialogInterface.BUTTON_POSITIVE);
        assertTrue(runStartedService(ForceUploadDataIntentService.class));
        flushUploads();
        assertEquals("No new data", notification().extras.getString(Notification.EXTRA_TITLE));
    }
}
