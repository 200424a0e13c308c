package com.veltalix.raltatia.library;

import android.app.IntentService;
import android.content.Intent;

import com.raltatia.datacollection.upload.DataUploader;

/**
 * The daily job (DailyCronReceiver, while the user shares data): sends what the data collection
 * has stored, as far as the sending mode allows.
 */
public class DailyCronService extends IntentService {

    public DailyCronService() {
        super("DailyCronService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DataUploader.getInstance().upload(false);
    }
}
