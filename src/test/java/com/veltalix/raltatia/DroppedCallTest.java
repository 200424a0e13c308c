package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.veltalix.raltatia.customwidgets.CustomSharingList;
import com.veltalix.raltatia.library.CallDropAlertService;
import com.veltalix.raltatia.library.DroppedCall;
import com.veltalix.raltatia.library.DroppedCallDatabase;
import com.veltalix.raltatia.library.LocationHelper;
import com.veltalix.raltatia.library.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** CallDropAlertService (started as Main.onStop starts it) and the DroppedCall screen its notification leads to. */
@RunWith(RobolectricTestRunner.class)
public class DroppedCallTest {

    Application app;
    TelephonyManager telephony;
    NotificationManager notifications;
    ServiceController<CallDropAlertService> service;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.4);
        LocationHelper.onNewLocation(here);
        service = Robolectric.buildService(CallDropAlertService.class, new Intent(app, CallDropAlertService.class))
                .create().startCommand(0, 1);
    }

    @After
    public void stopService() {
        service.destroy();
    }

    void call(boolean serviceLost) {
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        if (serviceLost) {
            ServiceState lost = new ServiceState();
            lost.setState(ServiceState.STATE_OUT_OF_SERVICE);
            shadowOf(telephony).setServiceState(lost);
        }
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    AlertDialog openDroppedCall() {
        Robolectric.buildActivity(DroppedCall.class, new Intent(app, DroppedCall.class)).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void aDroppedCallIsNotifiedRecordedAndShared() throws Exception {
        call(false);
        assertNull("a call that ends normally", shadowOf(notifications).getNotification(87326000));

        call(true);
        Notification note = shadowOf(notifications).getNotification(87326000);
        assertEquals("Did your call drop?", shadowOf(note).getContentTitle().toString());
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), open.getComponent().getClassName());
        assertEquals("dropped_call", open.getDataString());

        String before = new SimpleDateFormat("HH:mm").format(new Date());
        AlertDialog dialog = openDroppedCall();
        String after = new SimpleDateFormat("HH:mm").format(new Date());
        assertEquals("Dropped call", shadowOf(dialog).getTitle().toString());
        String shown = ((TextView) dialog.findViewById(R.id.extra_text)).getText().toString();
        assertTrue(shown, shown.contains("(" + before + ")") || shown.contains("(" + after + ")"));

        dialog.findViewById(R.id.fb_button).performClick();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals("without the app, the sharing list", CustomSharingList.class.getName(), list.getComponent().getClassName());

        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.PostActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(twitter);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(twitter, send);
        dialog.findViewById(R.id.twitter_button).performClick();
        Intent tweet = shadowOf(app).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getPackage());
        assertTrue("where it dropped", tweet.getStringExtra(Intent.EXTRA_TEXT).contains(" on 52.5000, 13.4000."));
    }

    @Test
    public void neverTurnsTheReportsOff() {
        Main.reportDroppedCalls = true;
        AlertDialog dialog = openDroppedCall();
        View never = dialog.findViewById(R.id.never_button);
        assertEquals(View.VISIBLE, never.getVisibility());
        never.performClick();

        assertFalse(Main.reportDroppedCalls);
        assertFalse(app.getSharedPreferences("default", 0).getBoolean("report_dropped_calls", true));
        assertEquals(CallDropAlertService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** The screen shows when the call dropped, not when it is opened. */
    @Test
    public void showsTheTimeOfTheDrop() {
        long dropped = System.currentTimeMillis() - 2 * 3600000L;
        DroppedCallDatabase drops = new DroppedCallDatabase(app);
        drops.open();
        drops.addDrop(dropped, "Main St");
        drops.close();
        String shown = ((TextView) openDroppedCall().findViewById(R.id.extra_text)).getText().toString();
        assertTrue(shown, shown.contains("(" + new SimpleDateFormat("HH:mm").format(new Date(dropped)) + ")"));
    }
}
