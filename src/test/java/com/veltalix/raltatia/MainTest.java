package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TabWidget;
import android.widget.TextView;

import com.raltatia.datacollection.routines.Routine;
import com.raltatia.datacollection.sending.SendingSettings;
import com.veltalix.raltatia.activities.SettingsActivityNew;
import com.veltalix.raltatia.library.CallDropAlertService;
import com.veltalix.raltatia.library.DataSharingSettings;
import com.veltalix.raltatia.library.DroppedCall;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.MyApplication;
import com.veltalix.raltatia.library.UiUpdaterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The app's start through its launcher Main, with MyApplication as the application (phone). */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    static final long DAY = 86400000L;
    Context app;
    SharedPreferences prefs;

    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("default", Context.MODE_PRIVATE);
        MainSupport.resetStatics();
    }

    ActivityController<Main> launch(Intent intent) {
        assertEquals(Main.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(Main.class, intent).setup();
    }

    Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** A user who has seen the first-start dialog and was asked for a rating. */
    void returningUser() {
        prefs.edit().putBoolean("first_use", false).putBoolean("first_use1", false)
                .putBoolean("first_use_temp", false).putBoolean("rated", true)
                .putLong("first_use_time", System.currentTimeMillis()).commit();
    }

    @Test
    public void startsWithFiveTabsAndTheFirstStartDialog() {
        assertTrue(app instanceof MyApplication);
        Main main = launch(launcher()).get();

        TabWidget tabs = main.findViewById(android.R.id.tabs);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            labels.add(((TextView) tabs.getChildTabViewAt(i)).getText().toString());
        }
        assertEquals(List.of("Overview", "Speed", "Stats", "Rank", "Report"), labels);
        assertEquals(0, Main.tabHost.getCurrentTab());

        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(welcome.isShowing());
        assertEquals("Welcome", shadowOf(welcome).getTitle().toString());
        welcome.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(welcome.isShowing());
        assertEquals(SettingsActivityNew.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getBoolean("first_use1", true));

        MainSupport.resetStatics();
        ShadowAlertDialog.reset();
        launch(launcher());
        assertNull("shown once", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void asksForFeedbackAfterAWeek() {
        returningUser();
        prefs.edit().putBoolean("rated", false).putLong("first_use_time", System.currentTimeMillis() - DAY).commit();
        launch(launcher());
        assertNull("not after a day and a first session", ShadowAlertDialog.getLatestAlertDialog());

        MainSupport.resetStatics();
        prefs.edit().putLong("first_use_time", System.currentTimeMillis() - 8 * DAY).commit();
        launch(launcher());
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("How is Raltatia?", shadowOf(feedback).getTitle().toString());
        assertTrue(feedback.isShowing());
        assertTrue(prefs.getBoolean("rated", false));
    }

    @Test
    public void linksOpenTheirTargets() {
        returningUser();
        Main main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://coverage.example/network-coverage-maps"))).get();
        assertEquals(3, Main.tabHost.getCurrentTab());
        assertEquals(3, ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        MainSupport.resetStatics();
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("raltatia:tab/2")));
        assertEquals(2, Main.tabHost.getCurrentTab());

        MainSupport.resetStatics();
        main = launch(new Intent(app, Main.class).setData(Uri.parse("dropped_call"))).get();
        assertEquals(DroppedCall.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        MainSupport.resetStatics();
        main = launch(new Intent(app, Main.class).setData(Uri.parse("data_sharing"))).get();
        assertNull("settings only at the fastest sharing", shadowOf(main).getNextStartedActivity());

        MainSupport.resetStatics();
        prefs.edit().putBoolean("send_data_bg_fastest", true).commit();
        main = launch(new Intent(app, Main.class).setData(Uri.parse("data_sharing"))).get();
        assertEquals(SettingsActivityNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstRunMovesTheUploadChoiceToTheSdk() {
        prefs.edit().putBoolean("wifi_upload", false).putInt("upload_pref", 3).commit();
        launch(launcher());
        assertEquals(SendingSettings.SendingMode.ALWAYS_ALLOW_3G, SendingSettings.SendingController.getMode());
        assertTrue(prefs.getBoolean("migratedToNdc", false));

        SendingSettings.SendingController.setMode(SendingSettings.SendingMode.WIFI_ONLY);
        MainSupport.resetStatics();
        launch(launcher());
        assertEquals("moved once", SendingSettings.SendingMode.WIFI_ONLY, SendingSettings.SendingController.getMode());
    }

    @Test
    public void uiRoutineRunsWhileShownAndServicesTakeOverOnStop() {
        returningUser();
        prefs.edit().putBoolean("report_dropped_calls", false).commit();
        ActivityController<Main> main = launch(launcher());
        List<Intent> started = MainSupport.startedServices();
        assertTrue(started.stream().anyMatch(i -> i.getSerializableExtra("extras_routine") instanceof Routine
                && "ui_update_routine".equals(((Routine) i.getSerializableExtra("extras_routine")).name)));

        main.pause().stop();
        started = MainSupport.startedServices();
        assertTrue(started.stream().anyMatch(i -> "ui_update_routine".equals(i.getStringExtra("extras_routine_name"))));
        assertFalse(MainSupport.names(started).contains(UiUpdaterService.class.getName()));
        assertFalse(MainSupport.names(started).contains(CallDropAlertService.class.getName()));

        MainSupport.resetStatics();
        prefs.edit().putBoolean("report_dropped_calls", true).commit();
        prefs.edit().putBoolean("wallpaper_active", true).commit();
        MyApplication.init(app);
        launch(launcher()).pause().stop();
        started = MainSupport.startedServices();
        assertTrue(MainSupport.names(started).contains(UiUpdaterService.class.getName()));
        assertTrue(MainSupport.names(started).contains(CallDropAlertService.class.getName()));
    }

    /** An upgrade's first start: the migration, however early it runs, keeps the stored sharing level and dropped-call reports. */
    @Test
    public void upgradeKeepsTheStoredSettings() {
        returningUser();
        prefs.edit().putBoolean("report_dropped_calls", true).putBoolean("send_data_bg_faster", true)
                .putBoolean("send_data_bg_fastest", true).commit();
        Main.reportDroppedCalls = Main.sendDataBgFaster = Main.sendDataBgFastest = false;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        launch(launcher()).pause().stop();
        assertEquals(4, DataSharingSettings.getSharingLevel());
        assertTrue(MainSupport.names(MainSupport.startedServices()).contains(CallDropAlertService.class.getName()));
    }
}
