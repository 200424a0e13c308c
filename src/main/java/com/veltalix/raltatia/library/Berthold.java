/*
 * Settings screen that fills six text fields with current values, most read from static fields on
 * Main and AndroidVersion. Tapping Save hands the screen to SaveClickListener. The fields and
 * appContext are static, so code outside this instance can read them once onCreate has run.
 */
package com.veltalix.raltatia.library;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.veltalix.raltatia.R;

public class Berthold extends Activity{
	static Context appContext;
	private static LocalDatabase config = null;
	
	private int uploadBatchSize = 0;
	private int cellScanInterval = 0;
	private int retryCount = 0;
	private int sampleCount = 0;
	
	private static EditText gpsFrequencyField;
	static EditText wifiFrequencyField;
	static EditText minUploadWaitField;
	static EditText minUploadRowsField;
	static EditText minCellsDbUpdateField;
	static EditText rssiThresholdField;
	
	
	@Override
	    /** Called when this activity is created. */
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.berthold);
	        appContext = this;
	        
	        gpsFrequencyField 		= (EditText) findViewById(R.id.gps_update_frequency);
	        wifiFrequencyField 		= (EditText) findViewById(R.id.wifi_update_frequency);
	        minUploadWaitField 		= (EditText) findViewById(R.id.min_upload_wait);
	        minUploadRowsField 		= (EditText) findViewById(R.id.min_upload_rows);
	        minCellsDbUpdateField 	= (EditText) findViewById(R.id.min_cells_db_update_time);
	        rssiThresholdField 		= (EditText) findViewById(R.id.min_rssi_notification_threshold);
	        
	    	// Appending "" turns each number into a string for setText. The GPS field always shows
	    	// the fixed 10000 rather than a stored value.
	    	rssiThresholdField.setText(AndroidVersion.minRssiNotificationThreshold + "");
	        gpsFrequencyField.setText("10000");
	        wifiFrequencyField.setText(Main.wifiUpdateTimeUi + "");
	        minUploadWaitField.setText(Main.uploadIntervalMs + "");
	        minUploadRowsField.setText(Main.minUploadRows + "");
	        minCellsDbUpdateField.setText(Main.minCellsDbUpdateTime + "");
	        
	        final Button saveButton	= (Button) findViewById(R.id.save);
	        saveButton.setOnClickListener(new SaveClickListener(this));
	}
}
