/*
 * Keeps the home-screen signal widgets in step with the current cell state held in CellInfoHolder.
 * Each broadcast the provider receives ends in updateWidgets. Below API 26 this goes through
 * UpdateService; from API 26 it runs in the receiver. The manager, widget ids, context and arrow
 * bitmap are static fields shared by the provider and its nested services. A tap starts
 * FastUpdate, which flips fastUpdating. The first tap starts the compass and draws a rotated
 * arrow; the next tap opens Main. Whether widgets exist is written to WidgetPreferences each time
 * it changes.
 */
package com.veltalix.raltatia.library;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.raltatia.datacollection.network.NetworkState;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.cells.CellInfoHolder;
import com.veltalix.raltatia.settings.WidgetPreferences;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

public class SignalWidget extends AppWidgetProvider
{

	public static AppWidgetManager appWidgetManager;
	/**
	 * Filled by refreshWidgetIds; updateWidgets refreshes it when it is null or empty.
	 */
	public static int[] widgetIds;
	public static String WIDGET_UPDATE_ACTION = "OPNSGNL_WIDGET_UPDATE";
	/** Cleared by Main each time it asks the widgets to redraw. */
	public static boolean refreshRequested = false;
    private static final String TAG = "SignalWidget";
	private static Context appContext;
	/**
	 * A Boolean that FastUpdate turns to false when null; it chooses between the plain icon and
	 * the rotated compass arrow.
	 */
	public static Boolean fastUpdating= false;											//SHOWING THAT WE'RE FAST UPDATING THE PHONE
	private static Bitmap arrowBitmap;
	/**
	 * True while arrowBitmap holds a rotated compass arrow, so normal mode knows to decode the
	 * plain icon again.
	 */
	private static boolean rotatedArrow = false;

	
	@Override
	public void onReceive(Context context,Intent intent)
	{
		appContext= context;
		// Deletion is handled here with the single id from the extras rather than passed to super;
		// an invalid id is skipped.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
			final int widgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
			AppWidgetManager.INVALID_APPWIDGET_ID);
			if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[]{widgetId});
			}
		}
		else
		{
			super.onReceive(context, intent);
		}
        // Every received broadcast triggers a redraw: below API 26 through a background service,
        // from API 26, where a receiver may not start one, right here.
        MyApplication.init(context);
        if(Build.VERSION.SDK_INT<26)
        {
            context.startService(new Intent(context, UpdateService.class));
        }
        else
        {
            updateWidgets(context);
        }
	}
	
	@Override
	public void onDeleted(Context context,int[]appWidgetId)
	{
		super.onDeleted(context, appWidgetId);
		// The count of remaining widgets decides the case: zero left means onDisabled is called by
		// hand.
		if(refreshWidgetIds(context)==0)
		{
			this.onDisabled(context);
		}
	}

	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
        MyApplication.init(context);
        MyApplication.widgetEnabled = true;
        WidgetPreferences.setWidgetEnabled(context,MyApplication.widgetEnabled);
        if(Build.VERSION.SDK_INT<26)
        {
            context.startService(new Intent(context, UiUpdaterService.class));
        }
	}
	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
        MyApplication.widgetEnabled =false;
        WidgetPreferences.setWidgetEnabled(context,MyApplication.widgetEnabled);
		fastUpdating = false;
        // The update service is stopped only when the app is not visible, since the app may still
        // be using it.
        if(!AndroidVersion.appVisible)
        {// Neither the app nor the widget needs the update service any more
            context.stopService(new Intent(context, UpdateService.class));
        }
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		appContext= context;
        MyApplication.widgetEnabled =true;
        WidgetPreferences.setWidgetEnabled(context,MyApplication.widgetEnabled);
		SignalWidget.appWidgetManager= appWidgetManager;
		refreshWidgetIds(appContext);
	}
	
	/**
	 * Queries the manager for this provider's widget ids and stores them. widgetEnabled becomes
	 * true only when at least one id exists. Returns the count, or 0 when any step throws.
	 */
	public static int refreshWidgetIds(Context context)
	{
		try
		{
			if(appWidgetManager== null) appWidgetManager= AppWidgetManager.getInstance(context);
			widgetIds= appWidgetManager.getAppWidgetIds(new ComponentName(context, SignalWidget.class));
			MyApplication.widgetEnabled =widgetIds!= null&&widgetIds.length> 0;
			WidgetPreferences.setWidgetEnabled(context,MyApplication.widgetEnabled);
			try
			{
				StringBuilder sb = new StringBuilder();
				sb.append("mappWidgetIds[0]  ");
				sb.append(widgetIds[0]);
			}
			catch (Exception ignored)
			{
			}
			return widgetIds.length;
		}
		catch (Exception ignored)
		{
		}
		return 0;
	}

	static void updateWidgets(Context context)
	{
		appContext= context;
		if(widgetIds== null||widgetIds.length== 0)
		{
			refreshWidgetIds(appContext);
			WidgetPreferences.setWidgetEnabled(context,MyApplication.widgetEnabled);
		}
		int length= widgetIds.length;
		// Nothing is drawn until CellInfoHolder.current and its networkState both exist.
		if(CellInfoHolder.current!= null)
		{
			NetworkState info =CellInfoHolder.current.networkState;
			if(info!= null)
			{
				for (int i = 0; i < length; i++)
				{
					int widgetId =widgetIds[i];
					RemoteViews views = new RemoteViews("com.veltalix.raltatia",R.layout.signal_widget);
					String strength = String.format("%d dBm", info.signal.getDbm());
					int signalStrength =info.signal.getDbm();
					String networkType = info.signal.getNetworkType();
					if(networkType.equals("LTE"))
					{
						strength = String.format("%d dBm", signalStrength);
					}
					views.setTextViewText(R.id.widget_signal_strength,strength);

					int theBars =info.signal.getBars();
					// The bars image is built from the dBm value, not from getBars().
					Bitmap barsBitmap =Main.getSignalBarsBitmap(signalStrength);
					views.setImageViewBitmap(R.id.widget_bars,barsBitmap );

					CharSequence gen = "";
					// Out-of-service and emergency-only both show "None", a radio that is off
					// shows "Off", and 3.5G shows as "3G". Any other value leaves the label empty.
					switch (info.getNetworkGeneration())
					{
						case OUT_OF_SERVICE:
							gen  ="None";
							break;
						case EMERGENCY_CALLS_ONLY:
							gen  ="None";
							break;
						case CELL_RADIO_OFF:
							gen = "Off";
							break;
						case TWO_G:
							gen  ="2G";
							break;
						case THREE_G:
							gen  ="3G";
							break;
						case FOUR_G:
							gen  ="4G";
							break;
						case THREE_POINT5_G:
							gen  ="3G";
							break;
						default:
							break;
					}
					views.setTextViewText(R.id.generation,gen );

					views.setTextViewText(R.id.widget_percent_strength,""+info.signal.getPercentage());
					String netType = info.signal.getNetworkType();
					views.setTextViewText(R.id.widget_network_type,netType );

					// Shorten long operator names; shorter ones fall through to the catch
					String substring;
					try
					{
						// Names of 13 or more characters are cut to 13 plus a dot, so "Example
						// Telecom" becomes "Example Telec."; substring throws for shorter names.
						substring =info.getOperatorName().substring(0,13)+".";
					}
					catch (Exception ignored)
					{
						substring =info.getOperatorName();
					}
					views.setTextViewText(R.id.widget_network_name,substring );
					if(!fastUpdating)
					{
						// Normal mode reuses the cached bitmap, decoding the launcher icon again
						// only when none is cached or a rotated arrow is cached.
						if(rotatedArrow||arrowBitmap== null)
						{
							if(context== null)
							{
								return;
							}
							arrowBitmap = BitmapFactory.decodeResource(
									context.getResources(), R.drawable.ic_launcher);
							rotatedArrow= false;
						}
						views.setTextViewText(R.id.searching, "");
					}
					else
					{
						Bitmap arrowSource = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.mini_arrow_3);
						rotatedArrow= true;
						Matrix matrix = new Matrix();
						int width = arrowSource.getWidth();
						Tab_Overview.compassShown= true;
						// Adds 180 degrees to the compass azimuth before rotating the arrow.
						float azimuth =OrientationListener.getAzimuth()+180.0F;
						matrix.postRotate(azimuth);
						views.setTextViewText(R.id.searching, "");

						// Scale to the bounding box of the rotated square arrow
						float mod = (azimuth % 90.0F);
						if (mod < 0.0F)
						{
							mod *= -1.0f;
						}
						double sin = Math.sin(((double) mod) * 3.14159 / 180.0);
						double cos = Math.cos(((double) mod) * 3.14159 / 180.0);

						double sinCosTotWidth=((double)width*(cos+sin));
						// Crops width by width from the source, so the source is treated as
						// square.
						Bitmap rotatedBitmap = Bitmap.createBitmap(arrowSource, 0, 0, width, width,
								matrix, true);
						int value =(int)sinCosTotWidth;
						int scaledDimInt = (int)(((float)value)/1.1);
						arrowBitmap= Bitmap.createScaledBitmap(rotatedBitmap, scaledDimInt, scaledDimInt, true);
					}
					views.setImageViewBitmap(R.id.widget_arrow, arrowBitmap);

					Intent startMeIntent =new Intent(context,FastUpdate.class);
					startMeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,widgetId);
					PendingIntent pendingWidgetOnClickIntent = PendingIntent.getService(context, 0, startMeIntent, 0);
					views.setOnClickPendingIntent(R.id.widget_layout, pendingWidgetOnClickIntent);
					/**
					 * TELL THE LAUNCHER TO UPDATE THE WIDGET
					 */
					if(appWidgetManager== null) {
						appWidgetManager = AppWidgetManager.getInstance(context);
					}
					ComponentName watchWidget = new ComponentName(context,SignalWidget.class);
					// Updating by ComponentName sends these views to every instance of the
					// provider, so each loop pass redraws all widgets.
					appWidgetManager.updateAppWidget(watchWidget, views);
				}
			}
		}
	}

	public static class FastUpdate extends Service
	{

		@Override
		public IBinder onBind(Intent intent)
		{
			return null;
		}
		/**
		 * Only onStart is overridden, so the default onStartCommand delivers each start here.
		 */
		@Override
		public void onStart(Intent intent, int startId)
		{
			if(fastUpdating==null) fastUpdating= Boolean.valueOf(false);
			new StringBuilder("FastUpdate() is ").append(fastUpdating);
			// A second tap leaves fast mode: it opens Main as a launcher activity in a new task,
			// which a start from a service needs, and stops FastUpdateHelper.
			if(fastUpdating)
			{
				fastUpdating= false;
				Intent intenten =new Intent(Intent.ACTION_MAIN);
			    intenten.setComponent(ComponentName.unflattenFromString("com.veltalix.raltatia/com.veltalix.raltatia.library.Main"));
			    intenten.addCategory(Intent.CATEGORY_LAUNCHER);
			    intenten.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(intenten);
				stopSelf();
				try
				{
					FastUpdateHelper.stop();
				}
				catch(Exception ignored)
				{
				}
			}
			else
			{
				// The first tap sets the flag before redrawing so updateWidgets takes the
				// rotated-arrow branch; if anything throws, the flag is reset.
				fastUpdating= true;
				try{
					if(appContext!= null)
					{
						CompassSensor.init(appContext);
						CompassSensor.start();
					}
					updateWidgets(appContext);
				}
				catch (Exception ignored)
				{
					fastUpdating= false;
				}
			}
			// Each start does its work synchronously and then stops, so the service lives only for
			// one tap.
			stopSelf();
		}
	}

	public static class UpdateService extends Service
	{

		@Override
		public void onStart(Intent intent, int startId)
		{
			updateWidgets(this);
			stopSelf();
		}

		@Override
		public IBinder onBind(Intent intent)
		{
			return null;
		}

		@Override
		public int onStartCommand(
			Intent intent,
			int flags,
			int startId)
		{
			// onStartCommand is overridden without calling super, so each start runs one redraw
			// here and stops; START_NOT_STICKY keeps the system from restarting it without a new
			// start.
			updateWidgets(this);
			stopSelf();
			return START_NOT_STICKY;
		}
	}
}
