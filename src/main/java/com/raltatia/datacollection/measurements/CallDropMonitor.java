package com.raltatia.datacollection.measurements;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.AppGlobals;
import com.raltatia.datacollection.measurements.calls.CallDropListener;
import com.raltatia.datacollection.measurements.calls.CallRecord;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Watches calls while anyone listens (listeners are added on the main thread): a call that ends after the phone lost service during it was
 * dropped.
 */
public final class CallDropMonitor {
    static final Set<CallDropListener> listeners = new CopyOnWriteArraySet<>();
    static PhoneStateListener watcher;

    public static synchronized void addListener(CallDropListener listener) {
        listeners.add(listener);
        if (watcher == null && AppGlobals.appContext != null) {
            watcher = new Watcher();
            telephony().listen(watcher, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SERVICE_STATE);
        }
    }

    public static synchronized void removeListener(CallDropListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && watcher != null) {
            telephony().listen(watcher, PhoneStateListener.LISTEN_NONE);
            watcher = null;
        }
    }

    static TelephonyManager telephony() {
        return (TelephonyManager) AppGlobals.appContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    static final class Watcher extends PhoneStateListener {
        long callStart;
        boolean serviceLost;

        @Override public void onServiceStateChanged(ServiceState state) {
            serviceLost |= callStart > 0 && state.getState() != ServiceState.STATE_IN_SERVICE;
        }

        @Override public void onCallStateChanged(int state, String number) {
            if (state == TelephonyManager.CALL_STATE_OFFHOOK && callStart == 0) {
                callStart = System.currentTimeMillis();
                serviceLost = false;
            } else if (state == TelephonyManager.CALL_STATE_IDLE && callStart > 0) {
                CallRecord record = new CallRecord(callStart, System.currentTimeMillis());
                callStart = 0;
                for (CallDropListener listener : listeners) {
                    if (serviceLost) listener.onCallDropped(record);
                }
            }
        }
    }
}
