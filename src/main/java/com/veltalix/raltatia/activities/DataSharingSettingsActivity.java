/*
 * Maps four boolean sharing flags held on MainActivity to a single share level from 0 to 4 and
 * back, persists the flags, and starts or stops data collection to match. saveShareLevel writes
 * the flags and preferences and then calls applyShareLevel(true). That call recomputes the level
 * from the flags before acting, so both methods must agree on the flag order.
 */
package com.veltalix.raltatia.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.raltatia.datacollection.DataCollectionController;

public class DataSharingSettingsActivity extends android.support.v7.a.n
{
	/**
	 * Public and static, so all instances share it and other code may change it directly;
	 * applyShareLevel overwrites it from the flags.
	 */
	public static int shareLevel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.a().a();
	}
	
	public static int getShareLevel()
	{
		return shareLevel;
	}
	
	public static void applyShareLevel(boolean apply)
	{
		// Checks the flags from broadest to narrowest. No sendData gives 0, and foreground only
		// gives 1. With background on, fastest wins over faster, so background with both faster
		// and fastest set gives 4.
		if (!MainActivity.sendData)
			shareLevel = 0;
		else
		{
			if (!MainActivity.sendDataBackground)
				shareLevel = 1;
			else
			{
				if (MainActivity.sendDataBgFastest)
					shareLevel = 4;
				else if (MainActivity.sendDataBgFaster)
					shareLevel = 3;
				else
					shareLevel = 2;
			}
		}
		
		if (apply)
		{
			switch (shareLevel)
			{
			case 0:
				DataCollectionController.stopCollection();
				break;
			case 1:
				DataCollectionController.startForegroundCollection();
				break;
			case 2:
				DataCollectionController.startBackgroundCollection();
				break;
			case 3:
				DataCollectionController.startFasterBackgroundCollection();
				break;
			case 4:
				DataCollectionController.startFastestBackgroundCollection();
				break;
				
			default:
				break;
			}
		}
	}
	
	public static void saveShareLevel(int level, Context context)
	{
		shareLevel = level;
		
		// When saving is not allowed only the static level changes; the flags, preferences and
		// collection stay as they were.
		if(MainActivity.Prefs.canSave(context))
		{
			MainActivity.sendData = MainActivity.sendDataBackground = MainActivity.sendDataBgFaster = MainActivity.sendDataBgFastest = false;
			// Each level turns on every flag below it, so 3 sets sendData, sendDataBackground and
			// sendDataBgFaster. Any level above 4 sets all four and reads back as 4, and any level
			// at or below 0 clears them all.
			if (shareLevel > 0)
				MainActivity.sendData = true;
			if (shareLevel > 1)
				MainActivity.sendDataBackground = true;
			if (shareLevel > 2)
				MainActivity.sendDataBgFaster = true;
			if (shareLevel > 3)
				MainActivity.sendDataBgFastest = true;
			
			SharedPreferences.Editor ed = context.getSharedPreferences("default", MODE_PRIVATE).edit();
			ed.putBoolean("send_data_background", MainActivity.sendDataBackground);
			ed.putBoolean("send_data", MainActivity.sendData);
			ed.putBoolean("send_data_bg_faster", MainActivity.sendDataBgFaster);
			ed.putBoolean("send_data_bg_fastest", MainActivity.sendDataBgFastest);
			ed.putBoolean("report_dropped_calls", MainActivity.reportDroppedCalls);
			ed.commit();
			applyShareLevel(true);
		}
	}
}
