package com.raltatia.datacollection.upload;

import android.os.Handler;
import android.os.Looper;

/**
 * A forced upload: sends the stored measurements now, as the sending mode allows urgent data,
 * then runs done on the main thread.
 */
public final class Uploader {
    public static void upload(final Runnable done) {
        BackgroundExecutor.execute(new Runnable() {
            @Override public void run() {
                DataUploader.getInstance().upload(true);
                new Handler(Looper.getMainLooper()).post(done);
            }
        });
    }
}
