/*
 * Forces an upload of collected measurements and reports the outcome in notification 100.
 * onHandleIntent posts a progress notification, schedules a two-minute timeout on a Handler and
 * submits the upload to BackgroundExecutor. Whichever runnable first changes uploadCompleted from
 * false to true posts the final notification; the other one returns without posting. The upload
 * runnable compares the row count of the default measurement table before and after upload(true)
 * to choose its message.
 */
package com.veltalix.raltatia.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.raltatia.datacollection.measurements.MeasurementType;
import com.raltatia.datacollection.upload.BackgroundExecutor;
import com.raltatia.datacollection.upload.DataUploader;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.activities.SettingsActivityNew;

import java.util.concurrent.atomic.AtomicBoolean;

public class ForceUploadDataIntentService extends IntentService {

    private static final String TAG = "ForceUploadDataIntentService";

    private Handler handler;
    private Context appContext;

    /**
     * These two flags decide which runnable posts the final notification. Each runnable atomically
     * claims uploadCompleted before posting.
     */
    private AtomicBoolean uploadCompleted = new AtomicBoolean(false);
    private AtomicBoolean uploadTimedOut = new AtomicBoolean(false);

    public ForceUploadDataIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The Handler is created in onCreate, which runs on the main thread, so the timeout
        // runnable also runs on the main thread.
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stored in a field so both runnables can build notifications after onHandleIntent has
        // returned.
        appContext = getApplicationContext();

        Intent intent1 = new Intent(this, SettingsActivityNew.class);
        intent1.setFlags(268435456);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent1, 134217728);
        Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        Notification notification = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                .setContentTitle(getString(R.string.settings_uploading_data_title))
                .setSmallIcon(R.drawable.ic_launcher).setLargeIcon(decodeResource).setProgress(0, 0, true)
                .setAutoCancel(true).setContentIntent(pendingIntent).build();
        notification.flags = notification.flags | 16;

        // Kept final so both runnables can replace notification 100.
        final NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
        notificationManager.notify(100, notification);

        final Bitmap finalDecodeResource = decodeResource;
        // If the upload has not been handled within 2 minutes, show a failure notification
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The upload runnable claims the flag before it uploads, so this failure
                // notification appears only if that runnable has not started within two minutes;
                // an upload that has already started is never reported as failed.
                if (!uploadCompleted.compareAndSet(false, true)) {
                    return;
                }
                // Set only after this runnable has claimed the flag; the upload runnable's
                // compareAndSet alone would already stop it.
                uploadTimedOut.set(true);

                Notification notification = new NotificationCompat.Builder(appContext, getString(R.string.default_notification_channel_id))
                        .setContentTitle(getString(R.string.settings_upload_failed_title))
                        .setContentText(getString(R.string.settings_upload_failed_check_connection))
                        .setSmallIcon(R.drawable.ic_launcher).setLargeIcon(finalDecodeResource)
                        .setContentIntent(pendingIntent).build();
                notification.flags = notification.flags | 16;
                notification.defaults |= 1;
                notificationManager.notify(100, notification);
            }
        }, 2*60*1000);

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                // Quick exit when the timeout has already fired; the compareAndSet below is what
                // decides.
                if (uploadTimedOut.get()) {
                    return;
                }
                // Mark the upload as handled so the timeout runnable does nothing
                if (!uploadCompleted.compareAndSet(false, true)) {
                    return;
                }
                DataUploader.getInstance();
                long countBefore = DataUploader.getRowCount(MeasurementType.DEFAULT.tableName);
                DataUploader.getInstance().upload(true);
                // The difference is after minus before; when both counts are equal, for example 40
                // and 40, the no-new-data text is used, and any other difference of either sign is
                // appended to the uploaded-rows text.
                long countDiff = DataUploader.getRowCount(MeasurementType.DEFAULT.tableName) - countBefore;
                String title, message;
                if (countDiff == 0) {
                    title = getString(R.string.settings_upload_no_new_data);
                    message = getString(R.string.settings_upload_keep_collecting);
                } else {
                    title = getString(R.string.settings_upload_successful);
                    message = getResources().getString(R.string.uploaded_rows) + " " + countDiff;
                }

                String tag = TAG;
                Notification notification = new NotificationCompat.Builder(appContext, getString(R.string.default_notification_channel_id))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSmallIcon(R.drawable.ic_launcher).setLargeIcon(finalDecodeResource)
                        .setContentIntent(pendingIntent).build();
                notification.flags = notification.flags | 16;
                notification.defaults |= 1;
                // The same id 100 replaces the progress notification posted in onHandleIntent.
                notificationManager.notify(100, notification);
            }
        });
    }
}
