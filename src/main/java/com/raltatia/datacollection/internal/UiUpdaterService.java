/*
 * Bound service that relays UI field snapshots to listeners in other processes. The constructor
 * registers the service with a new UiUpdateManager and builds the binder over the shared listener
 * set. Each onUpdate pushes the UiFieldsForOs snapshot to every listener in that set, and
 * onDestroy unhooks and releases the manager.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.util.DataCollectionInitializer;

import sdk.core.collection.ipc.IUiUpdateListener;
import sdk.core.collection.ipc.UiUpdateManager;
import sdk.core.collection.ipc.UiUpdaterBinder;
import sdk.core.collection.ipc.ui.UiUpdateListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class UiUpdaterService extends Service implements UiUpdateListener {

    /**
     * A copy-on-write set lets onUpdate iterate while other threads add or remove listeners,
     * without a ConcurrentModificationException.
     */
    public final Set<IUiUpdateListener> listeners = new CopyOnWriteArraySet<>();
    public UiUpdaterBinder binder;
    public UiUpdateManager uiUpdateManager;

    public UiUpdaterService() {

        uiUpdateManager = new UiUpdateManager();
        String logMessage = "addListener " + this;
        uiUpdateManager.listeners.add(UiUpdaterService.this);
        {
            binder = new UiUpdaterBinder(listeners) {
            };
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DataCollectionInitializer.initialize(getApplicationContext());
    }

    @Override
    public void onUpdate(final UiFieldsForOs uiFieldsForOs) {
        for (IUiUpdateListener listener : listeners) {
            try {
                // A RemoteException from one dead listener is ignored so the remaining listeners
                // still receive the update.
                listener.onUiFieldsUpdated(uiFieldsForOs);
            } catch (RemoteException ignored) {
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (uiUpdateManager != null) {
            // Unregisters this service, empties the manager's listener list and releases the
            // manager before the framework tears the service down.
            uiUpdateManager.listeners.remove(UiUpdaterService.this);
            uiUpdateManager.listeners.clear();
            uiUpdateManager.release();
        }
        super.onDestroy();
    }
}
