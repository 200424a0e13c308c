/*
 * Converts between a single data-sharing level from 0 to 4 and four cumulative boolean flags on
 * Main, persists those flags and pushes matching collection settings to the data-collection
 * library. setSharingLevel writes the flags from a level, saves them and calls applySharingLevel,
 * which derives the level back from the flags and, when notify is true, applies the collection
 * rate. The activity itself only shows DataSharingSettingsLayout full screen.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.raltatia.datacollection.DataCollectionSettings;
import com.raltatia.datacollection.measurements.schedule.CollectionScheduler;

public class DataSharingSettings extends AppCompatActivity {
	public static int sharingLevel;

	/**
	 * Whether the upload should be postponed.
	 */
	public static boolean shouldDefer(int processDuration, Long firstInsertion){
		int intelligentMinAmount = 3000;
		int maxAge = 1000 * 3600 * 24 * 7;  // one week in milliseconds

		// Any one condition defers: connection state 1, a THREE_G preference, an INTELLIGENT
		// preference with processDuration above 3000, or firstInsertion above 604,800,000. A null
		// firstInsertion throws on unboxing when the earlier tests are all false.
		return (DataConnectionState.state == 1 ||
				Main.uploadPreference == Main.UploadPreference.THREE_G ||  
				(Main.uploadPreference == Main.UploadPreference.INTELLIGENT && processDuration > intelligentMinAmount)
				|| firstInsertion > maxAge); 
	}


	public static int getSharingLevel(){
		return sharingLevel;
	}

	public static void applySharingLevel(boolean notify){
		// The first matching flag wins, so sendData off gives 0 whatever the other flags are, and
		// fastest outranks faster.
		if (!Main.sendData) {
			sharingLevel = 0;
		}else if(!Main.sendDataBackground){
			sharingLevel = 1;
		}else if(Main.sendDataBgFastest){
			sharingLevel = 4;
		}else if(Main.sendDataBgFaster){
			sharingLevel = 3;
		}else{
			sharingLevel = 2;

		}
		// With notify false only the stored level is refreshed and the collection library is left
		// untouched.
		if(!notify)return;
		switch(sharingLevel){
		case 0:
			DataCollectionSettings.disableCollection();
			break;
		case 1:
			CollectionScheduler.setSpeed(DataCollectionSettings.CollectionSpeed.SLOWER.rate);
			DataCollectionSettings.enableCollection(2000, 40000);
			break;
		case 2:
			DataCollectionSettings.enableDefaultCollection();
			break;
		case 3:
			CollectionScheduler.setSpeed(DataCollectionSettings.CollectionSpeed.FASTER.rate);
			DataCollectionSettings.enableCollection(1000, 7500);
			break;
		case 4:
			CollectionScheduler.setSpeed(DataCollectionSettings.CollectionSpeed.FASTEST.rate);
			DataCollectionSettings.enableCollection(1000, 3000);
			break;

		}
	}

	public static void setSharingLevel(int newLevel, Context context){
		sharingLevel = newLevel;
		Main.sendDataBgFastest = false;
		Main.sendDataBgFaster = false;
		Main.sendDataBackground = false;
		Main.sendData = false;

		// Levels turn flags on cumulatively: level 3 sets sendData, sendDataBackground and
		// sendDataBgFaster, so applySharingLevel recomputes 3; a level above 4 ends up as 4 and a
		// negative one as 0.
		if(sharingLevel > 0){
			Main.sendData = true;
		}
		if(sharingLevel > 1){
			Main.sendDataBackground = true;
		}
		if(sharingLevel > 2){
			Main.sendDataBgFaster = true;
		}
		if(sharingLevel > 3){
			Main.sendDataBgFastest = true;
		}


		SharedPreferences  prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putBoolean("send_data_background", Main.sendDataBackground);
		prefEditor.putBoolean("send_data", Main.sendData);
		prefEditor.putBoolean("send_data_bg_faster", Main.sendDataBgFaster);
		prefEditor.putBoolean("send_data_bg_fastest", Main.sendDataBgFastest);
		prefEditor.putBoolean("report_dropped_calls", Main.reportDroppedCalls);
		// commit writes synchronously, so the flags are saved before the new level is applied;
		// report_dropped_calls is rewritten with its current value.
		prefEditor.commit();
		applySharingLevel(true);

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar();

		LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams (
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		setContentView(new DataSharingSettingsLayout(this, null), params);
	}
}
