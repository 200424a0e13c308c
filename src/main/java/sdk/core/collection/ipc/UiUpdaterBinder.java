package sdk.core.collection.ipc;

import android.os.Binder;

import java.util.Set;

/**
 * UiUpdaterService's binder: clients add themselves to, and remove themselves from, the service's
 * listeners.
 */
public abstract class UiUpdaterBinder extends Binder {
    private final Set<IUiUpdateListener> listeners;

    public UiUpdaterBinder(Set<IUiUpdateListener> listeners) {
        this.listeners = listeners;
    }

    public void addListener(IUiUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IUiUpdateListener listener) {
        listeners.remove(listener);
    }
}
