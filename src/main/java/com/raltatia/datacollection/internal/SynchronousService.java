/*
 * Bound IPC service for export control and configuration reads. The three export calls differ only
 * in the delay passed to SdkHelper.scheduleExport: zero, the caller's seconds, or the configured
 * default. Each swallows SdkNotInitialisedException, so the caller gets no sign of failure.
 * getConfig returns the current configuration string, and setAutoExport stores the auto-export
 * flag both in memory and in private shared preferences.
 */
package com.raltatia.datacollection.internal;

import android.content.Context;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.raltatia.datacollection.AppGlobals;
import com.raltatia.datacollection.exceptions.SdkNotInitialisedException;
import com.raltatia.datacollection.util.DataCollectionInitializer;

import sdk.core.collection.ipc.ISynchronousService;
import sdk.core.collection.tasks.config.ConfigManager;
import sdk.platform.android.services.internal.common.SdkHelper;

public class SynchronousService extends Service {

    public ISynchronousService.Stub binder = new ISynchronousService.Stub() {
        @Override
        public void exportNow() {
            try {
                // Swallowing the exception keeps a call that arrives before initialization from
                // throwing back across the binder.
                SdkHelper.scheduleExport(getApplicationContext(), 0);
            } catch (SdkNotInitialisedException ignored) {}
        }

        @Override
        public void exportWithDelay(int delaySeconds) {
            try {
                SdkHelper.scheduleExport(getApplicationContext(), delaySeconds);
            } catch (SdkNotInitialisedException ignored) {}
        }

        @Override
        public void exportWithDefaultDelay() {
            try {
                // The default delay is read from ConfigManager on each call, so a configuration
                // change affects the next export request.
                SdkHelper.scheduleExport(getApplicationContext(), ConfigManager.getInstance().getExportDelay());
            } catch (SdkNotInitialisedException ignored) {}
        }

        @Override
        public String getConfig() {
            return ConfigManager.getInstance().getConfigString();
        }

        @Override
        public void setAutoExport(boolean isEnabled) {
            // The global context is set first because the preference write below reads it back
            // from AppGlobals.
            AppGlobals.appContext = getApplicationContext();
            // Updates the in-memory flag and reuses the same value for the preference write. apply
            // then persists it asynchronously under the key autoExport in the oscontribution file.
            Boolean autoExport = SdkHelper.autoExportEnabled = isEnabled;
            AppGlobals.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE).edit().putBoolean("autoExport", autoExport).apply();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        DataCollectionInitializer.initialize(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
