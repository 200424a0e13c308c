package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.UiMeasurement;
import com.raltatia.datacollection.measurements.UiMeasurementListenerService;
import com.raltatia.datacollection.schedules.periodic.PeriodicReceiver;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.SignalWidget;
import com.veltalix.raltatia.library.UiUpdaterService;
import com.veltalix.raltatia.library.cells.CellInfoHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;

/** The home-screen widget, fed by UiUpdaterService with the SDK's UI measurements while Main is closed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignalWidgetTest.Launcher.class)
public class SignalWidgetTest {

    /** The launcher's part: an update of the provider reaches each of its placed widgets. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    Context app;
    TelephonyManager phone;
    ShadowAppWidgetManager launcher;

    @Before
    public void phoneOnLte() throws Exception {
        // A new process: nothing measured yet.
        CellInfoHolder.current = null;
        Field last = UiUpdaterService.class.getDeclaredField("lastState");
        last.setAccessible(true);
        last.set(null, null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(phone).setNetworkOperatorName("Testnet");
        cellAt(-90);
        launcher = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** The process ends: the SDK's listener service, its clients and the widget's timer go with it. */
    @After
    public void endProcess() throws Exception {
        PeriodicReceiver.cancelTimer("widgetUpdateRoutine");
        for (Class<?> c : new Class<?>[] {MeasurementManager.class, UiMeasurementListenerService.class}) {
            Field f = c.getDeclaredField(c == MeasurementManager.class ? "listeners" : "clients");
            f.setAccessible(true);
            ((Set<?>) f.get(null)).clear();
        }
    }

    void cellAt(int rsrp) {
        shadowOf(phone).setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).build()).build()));
    }

    /** The SDK takes a UI measurement (as the widget's routine does) and the main thread runs. */
    void measure() {
        new UiMeasurement().take(app, "widgetUpdateRoutine");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts UiUpdaterService through its intent; its binding reaches the SDK's listener service. */
    void startUpdater() {
        Intent bind = new Intent(app, UiMeasurementListenerService.class);
        IBinder binder = Robolectric.buildService(UiMeasurementListenerService.class, bind).create().get().onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, UiMeasurementListenerService.class), binder);
        Robolectric.buildService(UiUpdaterService.class, new Intent(app, UiUpdaterService.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int widgetId, int id) {
        return ((TextView) launcher.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    int widgetBroadcasts() {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (SignalWidget.WIDGET_UPDATE_ACTION.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void updaterRelaysTheSdkUiMeasurementsToThePlacedWidget() {
        // Without a widget or wallpaper there is nothing to update: no binding.
        Robolectric.buildService(UiUpdaterService.class, new Intent(app, UiUpdaterService.class)).create().startCommand(0, 1);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

        int widget = launcher.createWidget(SignalWidget.class, R.layout.signal_widget);
        startUpdater();
        measure();
        assertEquals(1, widgetBroadcasts());
        assertEquals("-90 dBm", text(widget, R.id.widget_signal_strength));
        assertEquals("35", text(widget, R.id.widget_percent_strength));
        assertEquals("4G", text(widget, R.id.generation));
        assertEquals("LTE", text(widget, R.id.widget_network_type));
        assertEquals("Testnet", text(widget, R.id.widget_network_name));
        assertEquals("", text(widget, R.id.searching));
        assertNotNull(((ImageView) launcher.getViewFor(widget).findViewById(R.id.widget_bars)).getDrawable());

        // Only a change of strength or network type is passed on.
        measure();
        assertEquals(1, widgetBroadcasts());
        cellAt(-100);
        measure();
        assertEquals(2, widgetBroadcasts());
        assertEquals("-100 dBm", text(widget, R.id.widget_signal_strength));
    }

    @Test
    public void widgetPlacedLaterDrawsOnItsUpdateBroadcastAndATapTogglesTheCompassThenOpensMain() {
        launcher.createWidget(SignalWidget.class, R.layout.signal_widget);
        startUpdater();
        measure();
        // Placing a widget sends it APPWIDGET_UPDATE: it draws the last measurement at once.
        int widget = launcher.createWidget(SignalWidget.class, R.layout.signal_widget);
        assertEquals("-90 dBm", text(widget, R.id.widget_signal_strength));

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        tap(widget);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        assertNotNull(((ImageView) launcher.getViewFor(widget).findViewById(R.id.widget_arrow)).getDrawable());

        tap(widget);
        assertEquals(Main.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /** A tap on the widget starts its FastUpdate service, as the system does for the click's PendingIntent. */
    void tap(int widget) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        launcher.getViewFor(widget).findViewById(R.id.widget_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SignalWidget.FastUpdate.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SignalWidget.FastUpdate.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
