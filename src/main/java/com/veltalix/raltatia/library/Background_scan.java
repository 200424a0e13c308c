/*
 * Keeps background cell and network scanning running as a sticky Android service. Each start
 * command does four things: it initializes the shared scanner, registers the screen and shutdown
 * receivers, and sets repeating alarms for speed tests, periodic refresh and a daily job where no
 * matching alarm is already pending. Scan alarms are set through scheduleRepeatingScan. That
 * method first calls cancelScan, which drops the previous alarm and assigns the AlarmManager it
 * uses. The screen and battery receivers call these same static methods. Next alarm times are kept
 * in the "default" shared preferences: onDestroy moves them forward and getScheduledTime reuses
 * them when alarms are set again.
 */
package com.veltalix.raltatia.library;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.core.main.AppGlobals;
import app.core.main.config.AppSettings;
import com.veltalix.raltatia.R;

public class Background_scan extends Service {


    /**
     * Public static flag, set at the start of every start command and cleared in onDestroy.
     */
    public static boolean isRunning = false;

    /**
     * Static context read by getScheduledTime. It is assigned by scheduleRepeatingScan and
     * onStartCommand, so getScheduledTime must not run before one of them has.
     */
    private static Context appContext;

    /**
     * Shared scanner, replaced by each initialize call and created lazily by getScanner.
     * onStartCommand calls initialize before it calls startScan on it.
     */
    private static ScanController scanner = null;

    public static PhoneStateListener phoneStateListener;

    static long lastRunTime = -1;
    /**
     * When true, onStartCommand starts a scan even while ScanController reports that a scan is
     * already running.
     */
    public static boolean forceScan = false;

    private BroadcastReceiver screenOnReceiver = null;
    private BroadcastReceiver screenOffReceiver = null;
    private PowerManager.WakeLock wakelock = null;

    /**
     * Static, so one receiver instance outlives a single service instance. It is created and
     * registered in onStartCommand and unregistered in onDestroy.
     */
    private static BroadcastReceiver shutdownReceiver;
    /**
     * Assigned only by cancelScan; scheduleRepeatingScan relies on cancelScan having run first.
     */
    private static AlarmManager alarmManager;

    /**
     * Loaded from preferences late in onStartCommand. The timer check earlier in that method reads
     * them before the reload, so it sees the values from the previous start, or false.
     */
    public static boolean widgetActive,wallpaperActive;

    /**
     * Posts a DelayedStartTask carrying delayMinutes. The Handler binds to the calling thread's
     * looper, which is the main thread when called from onStartCommand.
     */
    private void scheduleDelayedStart(int delayMinutes) {
        // Run the delayed start task after one second
        Handler handler = new Handler();
            handler.postDelayed(new DelayedStartTask(this, delayMinutes), 1000);
    }

    /**
     * Replaces any pending scan alarm with an inexact repeating one on the elapsed clock.
     * ELAPSED_REALTIME does not wake the device. Example: a start delay of 30000 at
     * elapsedRealtime 100000 gives a first firing near 130000, then one per screen-on period.
     */
    public static void scheduleRepeatingScan(Context context) {
        appContext = context;
        // cancelScan must run first: it drops the old alarm and assigns alarmManager. The
        // PendingIntent it returns matches the cancelled one, so the new alarm takes its place.
        PendingIntent pi = Background_scan.cancelScan(context);

        long timeToExecute = ScanSettings.getBgscanStartDelay();
        
        
            alarmManager.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME,     
                timeToExecute + SystemClock.elapsedRealtime(),
                ScanSettings.getBgscanScreenOnPeriod(),            
                pi
                );
        
    }
    
    /**
     * Stops the heartbeat service and cancels the scan alarm. The PendingIntent targets
     * ScanHeartbeatReceiver with request code 0 and no flags, so it matches the one
     * scheduleRepeatingScan registers.
     */
    public static PendingIntent cancelScan(Context context){
    	context.stopService(new  Intent(context, ScanHeartbeatService.class));
      	Intent intent = new Intent(context,ScanHeartbeatReceiver.class );
    	PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                intent,  0);
    	alarmManager =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);
        
        return pi;
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Started service only; binding is not supported.
		return null;
	}

	

	/**
	 * Creates the scanner on first use only; later calls return the same instance and ignore
	 * context.
	 */
	public static ScanController getScanner(Context context) {
		if (scanner == null) {
			initialize(context);
		}
		return scanner;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		isRunning = true;

        appContext = this;
        MyApplication.init(this);
        // If loading preferences throws, background sending is switched on as the fallback.
        try{Main.loadPreferences(this.getSharedPreferences("default", Context.MODE_PRIVATE));}catch(Exception e){
        Main.sendDataBackground = true;
        };
        initialize(appContext);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // The screen receivers belong to this service instance; the null checks stop repeated
        // start commands from registering them twice.
        if (screenOnReceiver == null) {
            screenOnReceiver = new ScreenOnReceiver();
            this.registerReceiver(screenOnReceiver, filter);
        }
        IntentFilter filter2 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        if (screenOffReceiver == null) {
            screenOffReceiver = new ScreenOffReceiver();
            this.registerReceiver(screenOffReceiver, filter2);
        }
        if (shutdownReceiver == null) {
            shutdownReceiver = new ShutdownReceiver();
        }
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this tests for an
        // alarm without creating one. An existing BGSpeedTestReceiver alarm is cancelled here.
        if(PendingIntent.getBroadcast(appContext, 0,
                new Intent(appContext,BGSpeedTestReceiver.class),PendingIntent.FLAG_NO_CREATE) != null) {
            
            AlarmManager alarmManager =(AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
            Intent intent0 = new Intent(appContext,BGSpeedTestReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(appContext, 0,
                    intent0,  0);
            alarmManager.cancel(pi);
        }

        // The speed test alarm is set only when none is pending, so repeated starts keep its
        // schedule. Its first time comes from getScheduledTime, which reuses a stored time that is
        // still in the future.
        if(PendingIntent.getBroadcast(appContext, 0,
                new Intent(appContext,BGSpeedTestReceiverF2.class),PendingIntent.FLAG_NO_CREATE) == null) {
            AlarmManager alarmManager =(AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
            Intent intent0 = new Intent(appContext,BGSpeedTestReceiverF2.class);
            PendingIntent pi = PendingIntent.getBroadcast(appContext, 0,
                    intent0,  0);

            alarmManager.setInexactRepeating(
                    AlarmManager.RTC,
                    getScheduledTime(appContext.getResources().getInteger(R.integer.speedtest_initial_pause),
                            "firstscheduled_BGSpeedTestReceiverF2"),
                    appContext.getResources().getInteger(R.integer.speedtest_freq),
                    pi);
        }

        // Same pattern for the periodic refresh. Its first delay and its period both use
        // periodic_upload_frequency.
        if(PendingIntent.getBroadcast(appContext, 0,
                new Intent(appContext,PeriodicRefreshRepaired.class),PendingIntent.FLAG_NO_CREATE) == null) {
            AlarmManager alarmManager =(AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
            Intent intent0 = new Intent(appContext,PeriodicRefreshRepaired.class);
            PendingIntent pi = PendingIntent.getBroadcast(appContext, 0,
                    intent0,  0);
            alarmManager.cancel(pi);
            alarmManager.setInexactRepeating(
                    AlarmManager.RTC,
                    getScheduledTime(getResources().getInteger(R.integer.periodic_upload_frequency),
                            "firstscheduled_PeriodicRefreshRepaired"),
                    getResources().getInteger(R.integer.periodic_upload_frequency),
                    pi);

            try {
                //Remove old repeating refresh alarm
                Intent alarm = new Intent("com.veltalix.raltatia.PeriodicRefresh");
                alarm.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                PendingIntent pi2 = PendingIntent.getBroadcast(appContext, 0,
                        alarm, 0);
                alarmManager.cancel(pi2);
            }catch(Exception e){}
        }

        // The first trigger is 84600000 ms after the start of the current day as BillingCycleUtil
        // computes it; it then repeats every 3600*1000*24 = 86400000 ms. A first time already in
        // the past makes it fire at once.
        if(PendingIntent.getBroadcast(appContext, 0,
                new Intent(appContext,DailyCronReceiver.class),PendingIntent.FLAG_NO_CREATE) == null) {
        AlarmManager alarmManager =(AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent0 = new Intent(appContext,DailyCronReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(appContext, 0,
                intent0,  0);
        alarmManager.cancel(pi);
        alarmManager.setRepeating(
                AlarmManager.RTC,
                BillingCycleUtil.startOfDay(System.currentTimeMillis()) + 84600000L,
                (long)3600 * 1000 * 24,
                pi);
        }

        //First fixed start up values:
        Main.lastScanTime = 0;
        
        Main.connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Running timers are stopped before the enabled ones start again, so repeated start
        // commands do not leave duplicate timers.
        if (Main.sendDataBackground || widgetActive || wallpaperActive || Main.notifyDeadCells || Main.neighborsTimerEnabled || Main.locationTimerEnabled) {
            try{
				ScanController.stopTimers();
			}catch(Exception e){}
        }
        if (Main.neighborsTimerEnabled) {
            ScanController.startNeighborsTimer();
        }
		if (Main.locationTimerEnabled) {
            ScanController.startLocationTimer();
        }
        // The passive listener receives fixes requested by others, at most every 600000 ms and for
        // moves of at least one metre.
        if(ScanController.sdkVersion > 7) {
            LocationHelper.getLocationManager(appContext).requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                    600000, 1, LocationHelper.getInstance(appContext).passiveListener);
        }

        appContext = this;
        MyApplication.init(Background_scan.this);

		// When the system restarts this START_STICKY service, the intent is null; the call then
		// throws and the exception is ignored. So only an intent with BOOT set to true schedules
		// the delayed start.
		try {
            Boolean schedule = intent.getBooleanExtra("BOOT", false);
            if (schedule) {
                scheduleDelayedStart(1);
            }
        }catch(Exception e){
        }
        ScanController.stopRequested = false;
        AndroidVersion.appVisible = false;
        this.registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
        // The GPS listener is dropped before GPS may be requested again below; the passive one
        // registered above stays.
        try {
            LocationHelper.locationManager.removeUpdates(LocationHelper.getInstance(appContext).gpsListener);
        }catch(Exception e){}
        // With GPS, a dim wakelock keeps the device awake and GPS is requested every 6000*10/6 =
        // 10000 ms. Without GPS, scans come from the repeating alarm instead.
        if(Main.sendDataBackground) {
            try {
                if (Main.useGps) {
                    //Always keep wakelock if user requires gps location
                    PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                    if (wakelock == null)
                        wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "bg_scan");
                    if (wakelock != null)
                        if (!wakelock.isHeld()) wakelock.acquire();

                    LocationHelper.getLocationManager(this).requestLocationUpdates(
                            LocationHelper.gpsProvider,
                            6000*10 / 6, 1, LocationHelper.getInstance(appContext).gpsListener);
                }else {
                    scheduleRepeatingScan(this);
                }
            }catch(Exception e){}
        }
        // These settings are reread on every start command, so changed preferences apply from the
        // next start.
        SharedPreferences pref = this.getSharedPreferences("default",
                Context.MODE_PRIVATE);
        
        Main.minUpdateTimeCellsDb = pref.getInt("min_update_time_cells_db", 172800000);
        Main.minCellsDbUpdateTime = pref.getInt("min_cells_db_update_time", 50);
        widgetActive = pref.getBoolean("widget_active", false);
        wallpaperActive = pref.getBoolean("wallpaper_active", false);
        Main.notifyDeadCells = pref.getBoolean("notify_me_at_deadcells",false);

        // A scan starts only when some consumer needs data, and only if none is running unless
        // forceScan is set. Any error from startScan is ignored.
        if (Main.sendDataBackground || widgetActive || wallpaperActive || Main.notifyDeadCells) {
            if (!ScanController.scanning || Background_scan.forceScan) {
                try {
                    scanner.startScan(false, false, false);
                } catch (Exception e) {
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; the recreated
        // service is then started with a null intent.
        return START_STICKY;
    }

    
    /**
     * Returns the stored next time for the named alarm, or now plus interval when the key is
     * missing or its time has passed, and stores the result. Example: now 1000 and interval 500
     * give 2000 if 2000 is stored, and 1500 if 800 or nothing is stored.
     */
    private static long getScheduledTime(int interval, String preferenceName){
        long currentTime = System.currentTimeMillis();
        long desiredTime = currentTime + interval;
        SharedPreferences pref = appContext.getSharedPreferences("default", Context.MODE_PRIVATE);
        //We try to retrieve the last value of the intended next scheduled alarm.
        long generalAlarm = pref.getLong(preferenceName, desiredTime);
        if (generalAlarm < currentTime){//In case the stored alarm time has already passed
            generalAlarm = desiredTime;
        }

        pref.edit().putLong(preferenceName,generalAlarm).apply();
        return generalAlarm;

    }
    /**
     * Puts the shared system services on Main and replaces scanner with ScanController.getInstance
     * for this context.
     */
    public static void initialize(Context appContext) {
        Main.initSingletons(appContext);
        Main.connectivityManager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Main.wifiManager = getWifiManager(appContext);
        TelephonyManager tm = (TelephonyManager) appContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        scanner = ScanController.getInstance(appContext, tm, Main.wifiManager);

    }
    

    /**
     * Caches the WifiManager on Main at the first call and returns the cached one afterwards.
     */
    public static WifiManager getWifiManager(Context context) {
        if (Main.wifiManager == null) {
            Main.wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        }

        return Main.wifiManager;
    }

    /**
     * Returns true only when the active network's type is 1, and false when there is no active
     * network.
     */
    public static boolean isOnWifi(Context context) {
        if (Main.connectivityManager == null) {
            Main.connectivityManager = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo activeNet = Main.connectivityManager.getActiveNetworkInfo();

        if (activeNet == null) {
            return false;
        }

        if (activeNet.getType() == 1) {
            // WIFI
            return true;
        } else {
            return false;
        }
    }
    
    
    @Override
    public void onCreate() {
        // Reads the global settings so that they are loaded
        AppSettings prefs = AppGlobals.config;

    }
    
    
    /**
     * Moves stored first alarm times forward once they are due, so the next getScheduledTime call
     * finds a future time. A missing speed test key reads as 0, so it always counts as due. The
     * speed test time becomes now plus speedtest_initial_pause if no test has run, else the last
     * test time plus speedtest_freq.
     */
    final void rescheduleSpeedTests(){
        long firstTime = this.getSharedPreferences("default",Context.MODE_PRIVATE).getLong("firstscheduled_BGSpeedTestReceiverF2", 0);
        long currentTime = System.currentTimeMillis();
        if (currentTime >= firstTime) {
            long last_bg_speedtes_time = this.getSharedPreferences("default", Context.MODE_PRIVATE)
                    .getLong("last_bg_speedtes_time", 0);
            long sheduledTime =
                    last_bg_speedtes_time == 0?
                    System.currentTimeMillis() + getResources().getInteger(R.integer.speedtest_initial_pause)
                            : last_bg_speedtes_time + getResources().getInteger(R.integer.speedtest_freq);
            this.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                    .putLong("firstscheduled_BGSpeedTestReceiverF2", sheduledTime).apply();
        }

        long firstScheduledRefresh = this.getSharedPreferences("default", Context.MODE_PRIVATE)
                .getLong("firstscheduled_PeriodicRefreshRepaired", 0);
        // A never-stored refresh time becomes now plus speedtest_initial_pause; otherwise the
        // stored time is advanced by one periodic_upload_frequency.
        if (currentTime >= firstScheduledRefresh){
            //Schedule next periodic refresh
            long sheduledTime =
                    firstScheduledRefresh == 0?
                            System.currentTimeMillis() + getResources().getInteger(R.integer.speedtest_initial_pause)
                            : firstScheduledRefresh + getResources().getInteger(R.integer.periodic_upload_frequency);
            this.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                    .putLong("firstscheduled_PeriodicRefreshRepaired", sheduledTime).apply();
        }
    }

    /**
     * Saves the next alarm times first, then undoes what onStartCommand set up. Each unregister is
     * wrapped because unregistering a null or unregistered receiver throws.
     */
    @Override
    public void onDestroy() {
        rescheduleSpeedTests();
        

        this.isRunning = false;
        try {
            this.unregisterReceiver(screenOnReceiver);
        } catch(Exception e) {
        }
        try {
            this.unregisterReceiver(screenOffReceiver);
        } catch(Exception e) {
        }
        
        try{
        	ScanController.stopTimers();
          } catch(Exception e) {
        }
        try {
            this.unregisterReceiver(shutdownReceiver);
        }catch(Exception e){}
        // The wakelock is released only while held, since releasing one that is not held throws.
        if (wakelock != null && wakelock.isHeld()) wakelock.release();
    }
}
