package com.veltalix.raltatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltatia.datacollection.upload.DataUploader;

/**
 * The periodic refresh's alarm (Background_scan, every periodic_upload_frequency): offers the
 * stored measurements for upload and notes the run in "data_sending", where Background_scan looks
 * for it when it reschedules.
 */
public class PeriodicRefreshRepaired extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences("data_sending", Context.MODE_PRIVATE).edit()
                .putLong("last_runPeriodicRefreshService", System.currentTimeMillis()).apply();
        DataUploader.uploadLater(false);
    }
}
