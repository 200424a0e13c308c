package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.upload.BackgroundExecutor;
import com.raltatia.datacollection.upload.DataUploader;
import com.raltatia.datacollection.util.DataCollectionInitializer;
import com.veltalix.raltatia.activities.OSWallpaperPreferencesActivity;
import com.veltalix.raltatia.firebase.OSFirebaseBroadcastNotificationCancelButton;
import com.veltalix.raltatia.goldstar.persistence.RaltatiaDatabase;
import com.veltalix.raltatia.library.AndroidVersion;
import com.veltalix.raltatia.library.BGSpeedTestReceiverF2;
import com.veltalix.raltatia.library.BGSpeedTestService;
import com.veltalix.raltatia.library.Background_scan;
import com.veltalix.raltatia.library.BootReceiver;
import com.veltalix.raltatia.library.LocalNotificationService;
import com.veltalix.raltatia.library.LocationHelper;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.SpeedTestDatabase;
import com.veltalix.raltatia.library.Tab_SpeedTest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** The background jobs, started as Android starts them: boot, alarms, power, notifications, the wallpaper settings. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private static BackendServer server;
    private Context app;
    private SharedPreferences prefs;
    private final TimeZone zone = TimeZone.getDefault();

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A new process: the stores and managers the jobs keep in statics are not yet there; the app is in the background. */
    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        prefs = app.getSharedPreferences("default", Context.MODE_PRIVATE);
        for (Class<?> c : new Class<?>[] {SpeedTestDatabase.class, RaltatiaDatabase.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Main.connectivityManager = null;
        LocationHelper.lastLocation = null;
        AndroidVersion.appVisible = false;
        DataCollectionInitializer.initialize(app);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void passTime(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent started(Class<?> service) {
        for (Intent i : MainSupport.startedServices()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) {
                return i;
            }
        }
        return null;
    }

    private ScheduledAlarm alarm(Class<?> target) {
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            ComponentName c = shadowOf(a.operation).getSavedIntent().getComponent();
            if (c != null && c.getClassName().equals(target.getName())) {
                return a;
            }
        }
        return null;
    }

    private FirebaseAnalytics.Event lastEvent() {
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(app).events;
        return events.get(events.size() - 1);
    }

    private void connect(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void bootWithNotificationsOnStartsTheNotificationsAndTheBackgroundScan30sLater() {
        prefs.edit().putBoolean("prefs_scheduled_next_notification", true).commit();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app.sendBroadcast(boot);
        idle();
        assertFalse(prefs.getBoolean("prefs_scheduled_next_notification", true));
        assertNull(started(LocalNotificationService.class));
        // The broadcast is held open until the delayed task has run.
        ShadowBroadcastReceiver receiver = shadowOf(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(boot).stream()
                .filter(r -> r instanceof BootReceiver).findFirst().get());
        assertTrue(receiver.wentAsync());
        assertFalse(shadowOf(receiver.getOriginalPendingResult()).getFuture().isDone());

        passTime(30000);
        assertTrue(shadowOf(receiver.getOriginalPendingResult()).getFuture().isDone());
        List<Intent> started = MainSupport.startedServices();
        List<String> names = MainSupport.names(started);
        assertTrue(names.contains(LocalNotificationService.class.getName()));
        Intent scan = started.get(names.indexOf(Background_scan.class.getName()));
        assertTrue(scan.getBooleanExtra("BOOT", false));
    }

    @Test
    public void bootWithNotificationsOffStartsNothing() {
        prefs.edit().putBoolean("notifications_enabled", false).putBoolean("prefs_scheduled_next_notification", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        passTime(60000);
        assertFalse(prefs.getBoolean("prefs_scheduled_next_notification", true));
        List<String> names = MainSupport.names(MainSupport.startedServices());
        assertFalse(names.contains(LocalNotificationService.class.getName()));
        assertFalse(names.contains(Background_scan.class.getName()));
    }

    /** Started at boot, the background scan arms its daily speed test and scans a minute later. */
    @Test
    public void backgroundScanStartedAtBootScansAMinuteLater() {
        Intent boot = new Intent(app, Background_scan.class).putExtra("BOOT", true);
        Robolectric.buildService(Background_scan.class, boot).create().startCommand(0, 1);
        assertEquals(86400000L, alarm(BGSpeedTestReceiverF2.class).getIntervalMs());
        Main.lastScanTime = 0;
        passTime(30000);
        assertEquals(0, Main.lastScanTime);
        passTime(31000);
        assertTrue(Main.lastScanTime > 0);
    }

    private void cellScan(int hourOfDay, int dbm) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hourOfDay);
        ContentValues v = new ContentValues();
        v.put("TIME", at.getTimeInMillis());
        v.put("CN_REGISTERED", true);
        v.put("CN_LTE_DBM", dbm);
        MeasurementDatabase.getInstance().getDatabase().insert("cell_scan", null, v);
    }

    /** In the evening, with the best signal at 13 h, six stored speed tests and its alarm due: the notification and a new alarm. */
    @Test
    public void notificationServicePostsTheSpeedTestNotificationAndRearmsItsAlarm() throws Exception {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((18 - utcHour) * 3600000, "evening"));
        cellScan(13, -70);
        cellScan(9, -100);
        SpeedTestDatabase tests = SpeedTestDatabase.getInstance(app);
        tests.open();
        for (int i = 0; i < 6; i++) {
            ContentValues v = new ContentValues();
            v.put("dl_speed", "1000");
            tests.db.insert("wifi_speed_one", null, v);
        }
        tests.close();
        long due = System.currentTimeMillis() - 1000;
        prefs.edit().putInt("session_nr", 3).putBoolean("prefs_scheduled_next_notification", true)
                .putLong("prefs_time_next_notification", due).commit();

        Robolectric.buildService(LocalNotificationService.class, new Intent(app, LocalNotificationService.class))
                .create().startCommand(0, 1);

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4123);
        assertEquals(app.getString(R.string.many_speedtests_message), n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), open.getComponent().getClassName());
        assertEquals("RUN_SPEEDTEST", open.getAction());
        assertEquals("sent", lastEvent().params.getString("label"));

        ScheduledAlarm again = alarm(LocalNotificationService.class);
        assertEquals(AlarmManager.RTC_WAKEUP, again.getType());
        assertEquals(prefs.getLong("prefs_time_next_notification", 0), again.getTriggerAtMs());
        assertTrue(again.getTriggerAtMs() - due >= 1800000L);

        // swiped away: the delete intent reaches the swipe receiver
        n.deleteIntent.send();
        idle();
        assertEquals("Received Negative-Swipe Dismiss", lastEvent().params.getString("label"));

        // tapped: Main opens on the Speed tab and runs a test
        Tab_SpeedTest.hasResult = false;
        Robolectric.buildActivity(Main.class, open).setup();
        for (int i = 0; i < 3000 && !Tab_SpeedTest.hasResult; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(1, Main.tabHost.getCurrentTab());
        assertTrue(Tab_SpeedTest.hasResult);
    }

    @Test
    public void cancelButtonCancelsItsNotification() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(5315, new Notification.Builder(app).setSmallIcon(R.drawable.logonotification).build());
        android.app.PendingIntent.getBroadcast(app, 0, new Intent(app, OSFirebaseBroadcastNotificationCancelButton.class), 0).send();
        idle();
        assertNull(shadowOf(notifications).getNotification(5315));
        assertEquals("Received Negative-Cancel", lastEvent().params.getString("label"));
    }

    private void storeMeasurement() throws Exception {
        ContentValues row = new ContentValues();
        row.put("TIME", System.currentTimeMillis());
        MeasurementDatabase.getInstance().getDatabase().insert("composite_measurements", null, row);
        // stored within the hour: the SDK's hourly offer is used up, power still sends
        java.lang.reflect.Field offer = DataUploader.class.getDeclaredField("lastOffer");
        offer.setAccessible(true);
        offer.set(null, System.currentTimeMillis());
    }

    private int uploadedAfterPowerConnected() throws Exception {
        int before = server.store().rows("composite_measurements").size();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.execute(done::countDown);
        done.await(20, TimeUnit.SECONDS);
        return server.store().rows("composite_measurements").size() - before;
    }

    @Test
    public void powerConnectedOnWifiUploadsOncePerDay() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI);
        storeMeasurement();
        assertEquals(1, uploadedAfterPowerConnected());
        storeMeasurement();
        assertEquals(0, uploadedAfterPowerConnected());
    }

    private Location fix() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.4);
        here.setTime(System.currentTimeMillis());
        return here;
    }

    /** Starts the background speed test as its intent asks and waits until it has stored its result. */
    private ServiceController<BGSpeedTestService> runBackgroundTest(Intent start, Location liveFix) throws Exception {
        ServiceController<BGSpeedTestService> service = Robolectric.buildService(BGSpeedTestService.class, start)
                .create().startCommand(0, 1);
        idle();
        if (liveFix != null) {
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(liveFix);
            passTime(60000);
        }
        for (int i = 0; i < 3000 && prefs.getLong("last_bg_speedtes_time", 0) == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        return service;
    }

    private Cursor storedTests() {
        SpeedTestDatabase tests = SpeedTestDatabase.getInstance(app);
        tests.open();
        return tests.fetchResults(false);
    }

    @Test
    public void dailyAlarmRunsABackgroundSpeedTestStoredFromTheServer() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix());
        Robolectric.buildService(Background_scan.class, new Intent(app, Background_scan.class)).create().startCommand(0, 1);
        MainSupport.startedServices();

        alarm(BGSpeedTestReceiverF2.class).operation.send();
        idle();
        ServiceController<BGSpeedTestService> service = runBackgroundTest(started(BGSpeedTestService.class), null);

        Cursor c = storedTests();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(1, c.getInt(c.getColumnIndex("test_type")));
        assertTrue(c.getLong(c.getColumnIndex("ping_time")) >= 0);
        assertTrue(c.getLong(c.getColumnIndex("dl_speed")) > 0 && c.getLong(c.getColumnIndex("ul_speed")) > 0);
        assertTrue(c.getLong(c.getColumnIndex("file_size")) > 700000);
        assertEquals(52.5, c.getDouble(c.getColumnIndex("my_lat")), 1e-9);
        c.close();
        SpeedTestDatabase.getInstance(app).close();

        passTime(120000);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** Without a fix, the test asks the location manager for one and runs once it came. */
    @Test
    public void withoutAFixTheBackgroundTestWaitsForOne() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI);
        runBackgroundTest(new Intent(app, BGSpeedTestService.class), fix());
        Cursor c = storedTests();
        assertEquals(1, c.getCount());
        c.close();
        SpeedTestDatabase.getInstance(app).close();
    }

    /** With only a fix older than a minute, the test asks for a fresh one and runs once it came. */
    @Test
    public void withAStaleFixTheBackgroundTestWaitsForAFreshOne() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI);
        Location stale = fix();
        stale.setTime(stale.getTime() - 120000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, stale);
        runBackgroundTest(new Intent(app, BGSpeedTestService.class), fix());
        Cursor c = storedTests();
        assertEquals(1, c.getCount());
        c.close();
        SpeedTestDatabase.getInstance(app).close();
    }

    @Test
    public void wallpaperSettingsOpenWithTheirDefaultsAndKeepTheUsersChoice() throws Exception {
        Intent open = new Intent(app, OSWallpaperPreferencesActivity.class);
        assertTrue(app.getPackageManager().getActivityInfo(open.getComponent(), 0).exported);
        Robolectric.buildActivity(OSWallpaperPreferencesActivity.class, open).setup();
        assertTrue(prefs.getBoolean("wallpaper_show_percent", false));

        prefs.edit().putBoolean("wallpaper_show_percent", false).commit();
        Robolectric.buildActivity(OSWallpaperPreferencesActivity.class, open).setup();
        assertFalse(prefs.getBoolean("wallpaper_show_percent", true));
    }
}
