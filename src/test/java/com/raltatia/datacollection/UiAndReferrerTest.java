package com.raltatia.datacollection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.raltatia.datacollection.core.MeasurementConfig;
import com.raltatia.datacollection.core.MeasurementRunner;
import com.raltatia.datacollection.core.MeasurementSettings;
import com.raltatia.datacollection.measurements.UiMeasurement;
import com.raltatia.datacollection.measurements.UiMeasurementListenerService;
import com.raltatia.datacollection.measurements.base.CellScanMeasurement;
import com.raltatia.datacollection.signal.SignalQuality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import sdk.core.shared.base.api.network.NetworkGeneration;

@RunWith(RobolectricTestRunner.class)
public class UiAndReferrerTest extends SdkTest {

    /** As the widget updater binds it: message 1 registers; each UI measurement comes back as message 3, a cell scan as a list. */
    @Test
    public void listenerServiceAnswersRegisteredClientWithMeasurements() throws Exception {
        Intent bind = new Intent(app, UiMeasurementListenerService.class);
        assertNotNull(app.getPackageManager().resolveService(bind, 0));
        ServiceController<UiMeasurementListenerService> service = Robolectric.buildService(UiMeasurementListenerService.class, bind).create();
        List<Message> received = register(service.get().onBind(bind));

        new MeasurementRunner(new UiMeasurement()).perform(new MeasurementConfig("ui", MeasurementSettings.Mode.EMPTY, null, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, received.get(0).what);
        SignalQuality quality = new SignalQuality(received.get(0).getData());
        assertEquals(-90, quality.reading.getStrength());
        assertEquals("LTE", quality.reading.getNetworkType());
        assertEquals(3, quality.reading.getBars());
        assertEquals("Testnet", quality.networkState.getOperatorName());
        assertEquals(NetworkGeneration.FOUR_G, quality.networkState.getNetworkGeneration());

        new MeasurementRunner(new CellScanMeasurement()).perform(new MeasurementConfig("scan", MeasurementSettings.Mode.EMPTY, null, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{3, 4, 5, 6}, new int[]{received.get(0).what, received.get(1).what, received.get(2).what, received.get(3).what});
        assertEquals("LTE", received.get(2).getData().getString("CN_TYPE"));
        service.unbind().destroy();
    }

    /** A client as the widget updater is: message 1 registers it; what it receives is listed. */
    private List<Message> register(IBinder binder) throws Exception {
        final List<Message> received = new ArrayList<>();
        Message register = Message.obtain(null, 1);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message msg) {
                received.add(Message.obtain(msg));
            }
        });
        new Messenger(binder).send(register);
        shadowOf(Looper.getMainLooper()).idle();
        return received;
    }

    /** Destroyed when its client unbinds and made again for the next: each message reaches the new client once, the gone one not. */
    @Test
    public void listenerServiceMadeAgainSendsEachMessageOnce() throws Exception {
        Intent bind = new Intent(app, UiMeasurementListenerService.class);
        ServiceController<UiMeasurementListenerService> first = Robolectric.buildService(UiMeasurementListenerService.class, bind).create();
        List<Message> gone = register(first.get().onBind(bind));
        first.unbind().destroy();
        ServiceController<UiMeasurementListenerService> second = Robolectric.buildService(UiMeasurementListenerService.class, bind).create();
        List<Message> client = register(second.get().onBind(bind));

        new MeasurementRunner(new UiMeasurement()).perform(new MeasurementConfig("ui", MeasurementSettings.Mode.EMPTY, null, false));
        shadowOf(Looper.getMainLooper()).idle();
        second.unbind().destroy();
        assertEquals(1, client.size());
        assertEquals(0, gone.size());
    }

    /** The store's install broadcast reaches the receiver, which keeps the referrer. */
    @Test
    public void installReferrerBroadcastIsKept() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=store", app.getSharedPreferences("oscontribution", 0).getString("referrer", null));
    }
}
