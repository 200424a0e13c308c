/*
 * Runs as a sticky started service that subscribes to CallDropMonitor while it lives. For each
 * dropped call it stores the call's end time and a place name in DroppedCallDatabase. It then
 * posts a notification whose tap opens Main with a "dropped_call" marker. Place names come from
 * the last known location through placeOf.
 */
package com.veltalix.raltatia.library;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.raltatia.datacollection.measurements.CallDropMonitor;
import com.raltatia.datacollection.measurements.calls.CallDropListener;
import com.raltatia.datacollection.measurements.calls.CallRecord;
import com.veltalix.raltatia.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Started service that listens for dropped calls, records each one (time and place) for
 * DroppedCall and posts a notification that opens Main.
 */
public class CallDropAlertService extends Service implements CallDropListener
{	
	
	static final String TAG =  "CallDropAlertService";
	
	@Override
	public int onStartCommand(Intent intent,int flags, int startId)
	{
        // Registration happens on every start command and is undone in onDestroy; START_STICKY
        // asks the system to recreate the service after it is killed.
        CallDropMonitor.addListener(this);
        
		return START_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		CallDropMonitor.removeListener(this);
	}
	
	

	@Override
	public final void onCallDropped(
		CallRecord record)
	{
		// The database is opened, written and closed within this one callback, so no connection is
		// held between drops.
		DroppedCallDatabase droppedCalls = new DroppedCallDatabase(this);
		droppedCalls.open();
		// The place comes from LocationHelper.lastLocation when the call ends; with no location
		// yet, placeOf returns null and the drop is stored without a place.
		droppedCalls.addDrop(record.end, placeOf(LocationHelper.lastLocation));
		droppedCalls.close();
		String title= null;
		try
		{
			if(Main.appResources ==null)
			{
				Main.appResources= getResources();
			}
			title =Main.appResources.getString(R.string.did_it_drop); 
		}
		catch (Exception ignored)
		{
		}
		String text =Main.appResources.getString(R.string.reportdrop);
	     NotificationCompat.Builder mBuilder =  
	    		new NotificationCompat.Builder(this)
	     .setContentTitle(title)
	     .setContentText(text)
	     .setSmallIcon(R.drawable.stat_call_drop_note);
	     Intent startMain = new Intent(this,Main.class);
	     startMain.putExtra("started_by", "dropped_call");
	     // Intent data is part of PendingIntent matching, so this intent stays distinct from other
	     // request-code-0 intents for Main.
	     startMain.setData(Uri.parse("dropped_call"));
	     
	     // Request code 0 with flags 0; the data URI set above keeps this intent from matching
	     // other Main intents.
	     PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,startMain, 0);
	     Bitmap iconBitmap =BitmapFactory.decodeResource(getResources(),R.drawable.icon_trans_96);
	     mBuilder.setLargeIcon(iconBitmap);
	     mBuilder.setContentIntent(pendingIntent);
	     Notification notification = mBuilder.build();
	     // Clearing defaults means the notification sets no default sound, vibration or lights
	     // flags.
	     notification.defaults = 0;
	     
	     NotificationManager mNotificationManager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	     // The fixed id makes each new drop replace the earlier notification instead of stacking.
	     mNotificationManager.notify(87326000, notification);
	}
	
	/**
	 * The street at the location, else its coordinates; null without a location.
	 */
	private String placeOf(Location location)
	{
		if (location == null)
			return null;
		try
		{
			// Asks for at most one address; a blank street or an IOException falls through to
			// coordinates.
			List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getThoroughfare() != null)
				return addresses.get(0).getThoroughfare();
		}
		catch (IOException ignored)
		{
		}
		// Locale.US keeps a dot as the decimal separator, so 52.370216, 4.895168 becomes "52.3702,
		// 4.8952".
		return String.format(Locale.US, "%.4f, %.4f", location.getLatitude(), location.getLongitude());
	}

	/**
	 * Batched drop reports are ignored; only single drops are recorded and notified.
	 */
	@Override
	public final void onCallsDropped(List<CallRecord> records)
	{
	}
	

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

}
