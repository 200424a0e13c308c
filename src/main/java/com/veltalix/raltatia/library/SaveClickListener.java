package com.veltalix.raltatia.library;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * Berthold's save button: the tuning values of its fields become the ones the app runs on, and
 * are stored in the "default" preferences under the names of their fields, where the app reads
 * back those it keeps (wifi_update_time_ui, min_cells_db_update_time,
 * min_rssi_notification_threshold). A field that holds no number leaves its value as it was.
 */
final class SaveClickListener implements View.OnClickListener {

    private final Berthold activity;

    SaveClickListener(Berthold activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Main.wifiUpdateTimeUi = read(Berthold.wifiFrequencyField, Main.wifiUpdateTimeUi);
        Main.uploadIntervalMs = read(Berthold.minUploadWaitField, Main.uploadIntervalMs);
        Main.minUploadRows = read(Berthold.minUploadRowsField, Main.minUploadRows);
        Main.minCellsDbUpdateTime = read(Berthold.minCellsDbUpdateField, Main.minCellsDbUpdateTime);
        AndroidVersion.minRssiNotificationThreshold = read(Berthold.rssiThresholdField,
                AndroidVersion.minRssiNotificationThreshold);
        activity.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putInt("wifi_update_time_ui", Main.wifiUpdateTimeUi)
                .putInt("min_upload_wait", Main.uploadIntervalMs)
                .putInt("min_upload_rows", Main.minUploadRows)
                .putInt("min_cells_db_update_time", Main.minCellsDbUpdateTime)
                .putInt("min_rssi_notification_threshold", AndroidVersion.minRssiNotificationThreshold)
                .apply();
    }

    private static int read(EditText field, int current) {
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return current;
        }
    }
}
