/*
 * On power connection while on Wi-Fi, sends a PeriodicRefreshRepaired broadcast at most once per
 * ScanSettings.getUploadOnPowerHours() hours. The last send time is kept in the default
 * preferences.
 */
package com.veltalix.raltatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PowerConnectionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		 String action = intent.getAction();

		   if(action.equals(Intent.ACTION_POWER_CONNECTED )) {
		      if(Background_scan.isOnWifi(context)){
		    	  SharedPreferences pref = context.getSharedPreferences("default",
							Context.MODE_PRIVATE);
		    	  long time = System.currentTimeMillis();
		    	  long last_sent_time = pref.getLong("last_upload_on_power", 0);
		    	  long desired_send_period_millis = 1000 * 3600 * ScanSettings.getUploadOnPowerHours();
		    	  if(time < last_sent_time) {
		    		  // Stored time lies in the future; reset it
		    		  pref.edit().putLong("last_upload_on_power", 0).commit();
		    		  last_sent_time = 0;
		    	  }
		    	  // Example with a 2 hour period: a last send at 0 and now at 7300000 pass, since
		    	  // 7300000 > 7200000. The broadcast is then sent and now is stored as the last
		    	  // send time.
		    	  if(time > last_sent_time + desired_send_period_millis)
		    	  {
            Intent service = new Intent(context, PeriodicRefreshRepaired.class);
            context.sendBroadcast(service);
              pref.edit().putLong("last_upload_on_power", time).commit();
	    	  }
	      }
		   }


        }
	

}
