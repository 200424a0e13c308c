package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltatia.datacollection.upload.BackgroundExecutor;
import com.veltalix.raltatia.goldstar.videotest.test.VideoTestActivity;
import com.veltalix.raltatia.network.NetworkHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** The video test screen, opened by its intent, streams its video from the stand-in server; and NetworkHelper. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private static final String VIDEO_URL = "http://d11qof99tjkti7.cloudfront.net/frog6.png";
    private static BackendServer server;
    private Application app;
    /** What the screen's event line said, in order. */
    private final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void grant() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Opens the screen as Android does from its intent, and follows its event line from its creation on. */
    private ActivityController<VideoTestActivity> open() {
        Intent intent = new Intent().setClassName(app, VideoTestActivity.class.getName());
        assertNotNull("declared in the manifest", app.getPackageManager().resolveActivity(intent, 0));
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityPostCreated(Activity activity, Bundle state) {
                ((TextView) activity.findViewById(R.id.videoEventTextView)).addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override public void afterTextChanged(Editable s) {
                        events.add(s.toString());
                    }
                });
            }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        return Robolectric.buildActivity(VideoTestActivity.class, intent).setup();
    }

    /** Waits until the screen shows the test's end (its event image). */
    private static ImageView awaitEnd(VideoTestActivity activity) throws InterruptedException {
        ImageView image = activity.findViewById(R.id.videoEventImageView);
        for (int i = 0; i < 2000 && image.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("the test ended", View.VISIBLE, image.getVisibility());
        return image;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The video test rows the server holds once the SDK's uploads queued so far are done. */
    private static List<Map<String, String>> uploaded() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return server.store().rows("video_test");
    }

    @Test
    public void openedByItsIntentItStreamsTheVideoAndShowsAndStoresTheResult() throws Exception {
        int sent = uploaded().size();
        // the server pauses 400 ms before it answers, which the start time counts
        URL url = new URL(VIDEO_URL);
        byte[] video = url.openStream().readAllBytes();
        server.route(url.getHost() + url.getPath(), (request, store) -> {
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return new BackendServer.Response(200, "image/png", video);
        });
        ActivityController<VideoTestActivity> screen = open();
        VideoTestActivity activity = screen.get();
        assertEquals("SD 480p", text(activity, R.id.videoQualityTextView));
        ImageView image = awaitEnd(activity);

        List<Map<String, String>> rows = uploaded();
        assertEquals(sent + 1, rows.size());
        Map<String, String> row = rows.get(rows.size() - 1);
        assertEquals("manual_video", row.get("NAME"));
        assertEquals("SD", row.get("QUALITY"));
        assertEquals(VIDEO_URL, row.get("URL"));
        assertNull(row.get("ERROR"));
        assertEquals(video.length, Long.parseLong(row.get("BYTES")));
        long kbps = Long.parseLong(row.get("THROUGHPUT_KBPS"));
        long start = Long.parseLong(row.get("START_TIME_MS"));
        assertTrue(kbps > 0 && start >= 400);

        // loading, start, progress with the throughput so far, then the result as stored
        String result = activity.getString(R.string.video_result, kbps / 1000f, start, "MOBILE");
        assertEquals(result, text(activity, R.id.videoEventTextView));
        int loading = events.indexOf(activity.getString(R.string.video_loading));
        int playing = events.indexOf(activity.getString(R.string.video_playing));
        assertTrue(events.toString(), loading >= 0 && playing > loading);
        assertTrue(events.toString(), events.get(playing + 1).matches("Playing · \\d+\\.\\d Mbit/s"));
        assertEquals(result, events.get(events.size() - 1));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.videoProgressBar)).getProgress());
        assertEquals(R.drawable.video_event_done, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_include).getVisibility());
        assertEquals("MOBILE · unknown type", text(activity, R.id.networkInfoView));
        screen.pause().stop().destroy();
    }

    @Test
    public void whenTheServerCantBeReachedTheScreenShowsTheError() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            ActivityController<VideoTestActivity> screen = open();
            VideoTestActivity activity = screen.get();
            ImageView image = awaitEnd(activity);
            assertEquals(activity.getString(R.string.video_failed), text(activity, R.id.videoEventTextView));
            assertEquals(R.drawable.video_event_failed, shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(View.GONE, activity.findViewById(R.id.videoLoadingLayout).getVisibility());
            screen.pause().stop().destroy();
            uploaded();
        } finally {
            server.useAsProxy();
        }
    }

    @Test
    public void networkHelperNamesTheWifiOrTheOperatorAndTheSubtype() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkOperatorName("Raltatia Mobile");
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        WifiConfiguration cafe = new WifiConfiguration();
        cafe.SSID = "\"Cafe\"";
        wifi.addNetwork(home);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setNetworkId(wifi.addNetwork(cafe));
        shadowOf(wifi).setConnectionInfo(connection);

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkHelper.NetworkInformation onWifi = new NetworkHelper(app).getNetworkInformation(phone);
        assertEquals(NetworkHelper.NetworkType.WIFI, onWifi.getNetworkType());
        assertEquals("Cafe", onWifi.getNetworkName());
        assertEquals("", onWifi.getNetworkSubtype());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        NetworkHelper.NetworkInformation onMobile = new NetworkHelper(app).getNetworkInformation(phone);
        assertEquals(NetworkHelper.NetworkType.MOBILE, onMobile.getNetworkType());
        assertEquals("Raltatia Mobile", onMobile.getNetworkName());
        assertEquals("LTE", onMobile.getNetworkSubtype());
    }
}
