/*
 * Screen with two counters and two actions for collected measurements. onCreate fills the
 * background counter from MeasurementDatabase and the foreground counter from SpeedTestDatabase.
 * The upload button starts Uploader and reports how many background rows went out by reading
 * UploadCounter before and after. The save button runs DataExporter and writes the speed tests to
 * a timestamped CSV, but only once write permission for external storage is held; its request uses
 * code 5, which onRequestPermissionsResult matches. Every SpeedTestDatabase access locks the
 * shared instance and opens and closes it inside that lock.
 */
package com.veltalix.raltatia.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatia.datacollection.export.DataExporter;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.upload.UploadCounter;
import com.raltatia.datacollection.upload.Uploader;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.AppState;
import com.veltalix.raltatia.library.CsvExporter;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.PermissionUtils;
import com.veltalix.raltatia.library.SpeedTestDatabase;
import com.veltalix.raltatia.library.TimeFormat;
import com.veltalix.raltatia.util.ThemeUtils;
import com.veltalix.raltatia.utils.UiUtils;

import java.sql.Timestamp;

public class ExportActivity extends AppCompatActivity {

    private static final String TAG = "ExportActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_export);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.export);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_36dp);
        setSupportActionBar(toolbar);
        getSupportActionBar();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        UiUtils.setStatusBarColor(ExportActivity.this, R.color.os4_blue_main_tint);

        Button upload = (Button) findViewById(R.id.force_upload);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Toast message = Toast.makeText(ExportActivity.this, getResources().getString(R.string.uploading), Toast.LENGTH_SHORT);
                message.show();

                UploadCounter.getInstance();
                // The background upload total is captured before the upload starts, so the
                // callback can report only the rows sent by this upload.
                final long countBeforeUpload = UploadCounter.getUploadedCount(MeasurementDatabase.Type.BACKGROUND);
                Uploader.upload(new Runnable() {
                    @Override
                    public final void run() {
                        UploadCounter.getInstance();
                        long countAfterUpload = UploadCounter.getUploadedCount(MeasurementDatabase.Type.BACKGROUND);

                        // For example, a total of 120 before and 150 after shows 30 in the toast,
                        // and an upload that sent nothing shows 0.
                        long uploadCount = countAfterUpload - countBeforeUpload;

                        Toast message = Toast.makeText(ExportActivity.this, getResources().getString(R.string.uploaded_rows)
                                + " " + uploadCount, Toast.LENGTH_SHORT);
                        message.show();
                        // Re-reads the background row count so the label matches the database
                        // after the upload has finished.
                        showBackgroundCount();
                    }
                });
            } // end onClick
        }); // end force upload

        Button btSd_card = (Button) findViewById(R.id.btSave_sdcard);
        btSd_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Without the storage permission nothing is exported. The request below is
                // answered in onRequestPermissionsResult, which clicks this button again.
                if (PermissionUtils.hasPermission(ExportActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    DataExporter.export(ExportActivity.this);

                    // The CSV name carries the export time as formatted by
                    // TimeFormat.formatForFile, so exports get distinct names unless two fall on
                    // the same formatted time.
                    Timestamp stampWhenExported = new Timestamp(System.currentTimeMillis());
                    String ISODate = TimeFormat.formatForFile(stampWhenExported);
                    String exportedFileName = "osm_speedtests_" + ISODate + ".csv";

                    // The lock is the shared SpeedTestDatabase instance, the same object onCreate
                    // locks. Open, export and close therefore run as one step, and no other holder
                    // of that lock can close the database in between.
                    synchronized (SpeedTestDatabase.getInstance(getApplicationContext())) {
                        SpeedTestDatabase collector = SpeedTestDatabase.getInstance(getApplicationContext());
                        collector.open();
                        CsvExporter csvWriter = new CsvExporter(collector.database, exportedFileName);
                        csvWriter.export();
                        collector.close();
                    }
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                    return;
                }
                // Posted 500 ms after the click, and it runs only when the export above ran.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        Toast message;
                        message = Toast.makeText(ExportActivity.this, R.string.wrote_to_folder, Toast.LENGTH_SHORT);
                        message.show();
                    }
                }, 500);
            }
        });

        // Both counters are filled once here. Only the background counter is refreshed later,
        // after an upload.
        showBackgroundCount();

        // The foreground count is read and shown while the lock is held and the database is open.
        // The database is closed before the block is left.
        int counts;
        SpeedTestDatabase collector = SpeedTestDatabase.getInstance(getApplicationContext());
        synchronized (SpeedTestDatabase.getInstance(getApplicationContext())) {
            collector.open();
            counts = collector.getCount();

            TextView returnTvCount_fg = (TextView) findViewById(R.id.collected_fg_value);
            returnTvCount_fg.setText(String.valueOf(counts));
            collector.close();
        } // end sync
    }// end onCreate

    /**
     * Reads the number of background measurements from MeasurementDatabase and writes it to the
     * background counter. The long count is narrowed to int for display, so totals above
     * Integer.MAX_VALUE would wrap.
     */
    private void showBackgroundCount() {
        MeasurementDatabase.getInstance();
        int countBg = (int) MeasurementDatabase.getCount(MeasurementDatabase.Type.BACKGROUND);
        TextView returnTvCount_bg = (TextView) findViewById(R.id.collected_bg_value);
        returnTvCount_bg.setText(String.valueOf(countBg));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns to Main. CLEAR_TOP drops the activities above an existing instance
        // instead of stacking a new one. All other items go to the shared menu actions and report false.
        if (item.getItemId() == android.R.id.home) {
            Intent i = new Intent(this, Main.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            return true;
        } else
            AppState.handleMenuAction(ExportActivity.this, item.getItemId(), ExportActivity.this, "export");
        return false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 5 from the export button is handled. The permission is checked again instead
        // of reading grantResults. After a grant the export button's click is repeated, so the
        // CSV write runs as well.
        switch (requestCode) {
            case 5:
                if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // performClick runs the save listener synchronously. That listener now finds
                    // the permission granted and exports.
                    findViewById(R.id.btSave_sdcard).performClick();
                }
                // A refusal leaves the screen unchanged, and other request codes pass through the
                // switch with no effect.
                break;
        }
    }
}
