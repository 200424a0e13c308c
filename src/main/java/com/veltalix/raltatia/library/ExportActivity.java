/*
 * Screen that shows how many background and foreground measurements are stored and wires the
 * force-upload and save-to-SD buttons to their click listeners. The up button returns to Main with
 * CLEAR_TOP; other menu items go to AppState.onMenuItemSelected. ExportTask runs
 * DataExporter.export only when exportRequested is set and then shows the wrote_to_folder message.
 */
package com.veltalix.raltatia.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.raltatia.datacollection.export.DataExporter;
import com.raltatia.datacollection.measurements.MeasurementStore;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.customwidgets.MessageToast;

public class ExportActivity extends android.support.v7.a.b_2{
	public static Context activityContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a static so onOptionsItemSelected can pass it to AppState; it holds the most
		// recently created instance.
		activityContext = this;
		DeviceFlags.init(this);
		a().a().a(true);
		setContentView(R.layout.export);
		
		Button forceUploadButton = (Button)findViewById(R.id.force_upload);
		
		forceUploadButton.setOnClickListener(new ForceUploadClickListener(this));
		
		Button sdCardButton = (Button)findViewById(R.id.save_to_sd);
		sdCardButton.setOnClickListener(new SaveToSdClickListener(this));
		
		// Open, count and close run inside one block locked on the store instance, so they cannot
		// interleave with other code that locks the same object.
		synchronized (MeasurementStore.getInstance()) {
			MeasurementStore.getInstance().open();
			MeasurementStore.getInstance();
			int collectedBgData = (int)MeasurementStore.getStoredCount();
			((TextView) findViewById(R.id.collected_bg_value)).setText(String.valueOf(collectedBgData));
			MeasurementStore.getInstance().close();
			}
		synchronized(ForegroundDataStore.getInstance(this)){
			ForegroundDataStore.getInstance(this).open();
			int collectedFgData = ForegroundDataStore.getInstance(this).getCount();
			((TextView) findViewById(R.id.collected_fg_value)).setText(String.valueOf(collectedFgData));
			ForegroundDataStore.getInstance(this).close();
		}
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			return true;
		default:
			AppState.onMenuItemSelected(activityContext,item.getItemId(),this);
			// Returns false after delegating, so the item is still reported as not handled here.
			return false;
		}
	}
	final class ExportTask extends BaseTask{

		Context context;
		boolean ready;
		boolean exportRequested;
		Activity activity;
		@Override
		protected void onPrepare(){}

		@Override
		protected Object doWork() {
			if(exportRequested)
				DataExporter.export(context);
			return null;
		}

		@Override
		protected void onResult(Object result) {
			// ready is set true by the only constructor, so the toast depends on exportRequested
			// alone; any exception from showing it is discarded.
			if(!ready || !exportRequested)
				return;
			try{

				MessageToast.show(Main.appResources.getString(R.string.wrote_to_folder), activity,1);
			}catch(Exception e){}
		}

		public ExportTask(Context context, boolean exportRequested, Activity activity) {
			this.context = context;
			ready = true;
			this.exportRequested = exportRequested;
			this.activity = activity;
		}

	}
}
