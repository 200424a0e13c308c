/*
 * Exports the speed-test database to a CSV file on the IntentService worker thread and reports
 * progress in notification 100. onHandleIntent posts an indeterminate-progress notification and a
 * toast, calls exportSpeedTests, then posts a success or failure message under the same id so it
 * replaces the progress notification. Both notifications open SettingsActivityNew when tapped.
 */
package com.veltalix.raltatia.services;

import common.text.StringReplacer;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.raltatia.datacollection.util.DataCollectionInitializer;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.activities.SettingsActivityNew;
import com.veltalix.raltatia.library.CsvExporter;
import com.veltalix.raltatia.library.SpeedTestDatabase;
import com.veltalix.raltatia.library.TimeFormat;
import com.veltalix.raltatia.utils.UiUtils;

public class ExportDataIntentService extends IntentService {

    private static final String TAG = "ExportDataIntentService";

    public ExportDataIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent intent1 = new Intent(this, SettingsActivityNew.class);
        intent1.setFlags(268435456);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent1, 134217728);
        Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        Notification notification = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id)).setContentTitle("Exporting Data To SDCard").setContentText("Saving data...").setSmallIcon(R.drawable.ic_launcher).setLargeIcon(decodeResource).setProgress(0, 0, true).setAutoCancel(true).setContentIntent(pendingIntent).build();
        notification.flags = notification.flags | 16;
        ((NotificationManager) getSystemService("notification")).notify(100, notification);
        UiUtils.showToast(getApplicationContext(), "Exporting data. Please check notification.");

        boolean bExportSpeedTests = exportSpeedTests();
        // The text depends only on the boolean returned by exportSpeedTests.
        Notification notification2 = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id)).setContentTitle("Exporting Data To SDCard").setContentText(bExportSpeedTests ? "File saved successfully." : "File couldn't be saved.").setSmallIcon(R.drawable.ic_launcher).setLargeIcon(decodeResource).setContentIntent(pendingIntent).build();
        notification2.flags = 16 | notification2.flags;
        notification2.defaults |= 1;
        ((NotificationManager) getSystemService("notification")).notify(100, notification2);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean exportSpeedTests() {

        // The SDK is initialized with the application context before the database is opened.
        DataCollectionInitializer.initialize(getApplicationContext());
        // Builds the file-name suffix from the current time: slashes and colons become underscores
        // and spaces become "_T", so a value shaped like "dd/MM hh:mm" becomes "dd_MM_Thh_mm".
        String str = StringReplacer.replace(StringReplacer.replace(StringReplacer.replace(TimeFormat.formatDateTime(System.currentTimeMillis()), "/", "_"), ":", "_"), " ", "_T");
        // Locks on the database singleton so that other code locking on it cannot run while it is
        // opened, exported and closed.
        synchronized (SpeedTestDatabase.getInstance(getApplicationContext())) {
            SpeedTestDatabase speedTestDatabase = SpeedTestDatabase.getInstance(this.getApplicationContext());
            speedTestDatabase.open();
            // The exporter's result is returned as the success flag after the database is closed.
            boolean exported = new CsvExporter(speedTestDatabase.database, "osm_speedtests_" + str + ".csv").export();
            speedTestDatabase.close();
            return exported;
        }
    }
}
