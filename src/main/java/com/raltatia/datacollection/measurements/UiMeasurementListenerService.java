/*
 * Bound service that relays measurements from MeasurementManager to client Messengers. Clients
 * send register and unregister messages to the binder returned by onBind. Registering adds the
 * client's replyTo to a static set and registers one lazily built listener whose callbacks loop
 * over that set. A single measurement becomes one MSG_MEASUREMENT_FINISHED message per client. A
 * list becomes a batch-start message, one list-item message per entry, then batch-finished. A
 * failed send empties the whole set and unregisters the listener, and so does onDestroy.
 */
package com.raltatia.datacollection.measurements;

import android.app.Service;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.raltatia.datacollection.measurements.base.ListMeasurement;
import com.raltatia.datacollection.measurements.base.MeasurementInfo;
import com.raltatia.datacollection.measurements.base.MeasurementInfoProvider;
import com.raltatia.datacollection.measurements.listener.Measurement;
import com.raltatia.datacollection.measurements.listener.MeasurementListener;
import com.raltatia.datacollection.messaging.DataPayload;
import com.raltatia.datacollection.messaging.ListItemData;
import com.raltatia.datacollection.messaging.ListItemPayload;
import com.raltatia.datacollection.messaging.MeasurementData;
import com.raltatia.datacollection.messaging.MessagePayload;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class UiMeasurementListenerService extends Service {

    /**
     * Clients must use these same what values, and the handler acts on only the first two.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;

    public static final int MSG_MEASUREMENT_BATCH_STARTED = 4;
    public static final int MSG_MEASUREMENT_BATCH_FINISHED = 6;

    public static final int MSG_MEASUREMENT_FINISHED = 3;
    public static final int MSG_MEASUREMENT_LIST_ITEM_FINISHED = 5;

    /**
     * Its Handler takes the looper of the thread that creates the service, so register and
     * unregister messages are handled on that thread.
     */
    final Messenger messenger = new Messenger(new IncomingHandler());
    /**
     * Static, so the set is shared by every instance. The set ignores duplicate Messengers, and
     * its loops iterate a snapshot, so clearing it mid-send does not break the loop in progress.
     */
    static final Set<Messenger> clients = new CopyOnWriteArraySet<>();

    /**
     * Built once and reused, so register and unregister both pass the same object to
     * MeasurementManager.
     */
    private MeasurementListener listener;

    public UiMeasurementListenerService() {
    }

    /**
     * Handles client register and unregister requests.
     */
    final class IncomingHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    // The listener is registered on every register message, before the client
                    // joins the set.
                    MeasurementManager.register(buildListener(clients));
                    clients.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_CLIENT:
                    clients.remove(msg.replyTo);
                    // The listener leaves MeasurementManager only once the last client has gone.
                    // Removing an unknown replyTo leaves the set unchanged.
                    if (clients.size() == 0) {
                        MeasurementManager.unregister(buildListener(clients));
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private MeasurementListener buildListener(final Set<Messenger> recipients) {

        // The recipients captured on first build are the static set, so later calls get the same
        // listener over the same set.
        if (listener == null) {
            listener = new MeasurementListener() {
                @Override
                public final void onMeasurement(Measurement measurement) {
                    for (Messenger messenger : recipients) {
                        // The cast throws ClassCastException if the measurement is not a
                        // MeasurementResult. The list path casts each item to ListMeasurement in
                        // the same way.
                        MeasurementData data = new MeasurementData((MeasurementResult) measurement);


                        MeasurementInfoProvider measurementInfoProvider = new MeasurementInfoProvider();
                        MeasurementInfo info = MeasurementInfoProvider.provide();

                        DataPayload dataPayload = new DataPayload(data, info);
                        sendData(messenger, MSG_MEASUREMENT_FINISHED, dataPayload);
                    }
                }

                @Override
                public final void onMeasurements(List<Measurement> measurements) {
                    for (Messenger messenger : recipients) {
                        sendMessage(messenger, MSG_MEASUREMENT_BATCH_STARTED);
                        // Sent per client in order: start, items, finish. An empty list still
                        // sends start and finish.
                        for (Measurement measurement : measurements) {
                            ListItemData item = new ListItemData((ListMeasurement) measurement);
                            ListItemPayload payload = new ListItemPayload(item);
                            sendData(messenger, MSG_MEASUREMENT_LIST_ITEM_FINISHED, payload);
                        }
                        sendMessage(messenger, MSG_MEASUREMENT_BATCH_FINISHED);
                    }
                }
            };
        }
        return listener;
    }

    private void sendData(Messenger messenger, final int successCode, final MessagePayload payload) {
        Message message = new Message();
        message.what = successCode;
        message.setData(payload.toBundle());

        try {
            messenger.send(message);
        } catch (DeadObjectException ex) {
            removeDeadClients();
        } catch (RemoteException | IllegalArgumentException ignored) {
            removeDeadClients();
        }
    }

    private void sendMessage(Messenger messenger, final int successCode) {
        Message message = new Message();
        message.what = successCode;

        try {
            messenger.send(message);
        } catch (RemoteException ignored) {
            removeDeadClients();
        }
    }


    private void removeDeadClients() {
        // The set is cleared first, and the same listener instance is then passed so
        // MeasurementManager can match it.
        clients.clear();
        MeasurementManager.unregister(buildListener(clients));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients talk to the service only through this Messenger's binder, using the message
        // codes above.
        return messenger.getBinder();
    }

    /** The clients go with the service, and its listener leaves MeasurementManager. */
    @Override
    public void onDestroy() {
        removeDeadClients();
        super.onDestroy();
    }
}
