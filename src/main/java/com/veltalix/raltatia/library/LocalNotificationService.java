/*
 * Runs as a started service that posts a local speed-test notification and keeps re-arming itself
 * through AlarmManager. Each start reloads the next alarm time and the scheduled flag from shared
 * preferences, then returns early if notifications or boost notifications are off in AppConfig.
 * Otherwise it may call showSpeedtestNotification, and then sets an RTC_WAKEUP alarm 30 minutes
 * ahead when no alarm is recorded or the recorded one has passed. showSpeedtestNotification picks
 * its message from the stored speed-test count, posts notification 4123 and stores the send time
 * that later starts check against.
 */
package com.veltalix.raltatia.library;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import android.support.v4.app.NotificationCompat;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.firebase.OSFirebaseBroadcastNotificationSwipeDismiss;
import com.veltalix.raltatia.goldstar.persistence.RaltatiaDatabase;

import common.app.base.config.AppConfig;
import common.app.base.data.dao.SpeedtestDao;
import common.app.base.util.Prefs;
import common.app.base.util.TimeUtils;
import common.network.stats.hours.best.HourEstimator;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class LocalNotificationService extends Service {
    private static final String TAG = LocalNotificationService.class.getSimpleName();
    /**
     * Wall-clock millis of the alarm last set; 0 means none was stored, which blocks sending.
     */
    public long nextNotificationTime = 0;
    public boolean notificationScheduled = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }




    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the speed test notification when it is due and reschedules this service.
     * @param intent Intent fired from system
     * @param flags start flags
     * @param startId start id
     * @return START_STICKY when notifications are disabled, START_NOT_STICKY otherwise
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Both fields are reloaded from preferences on every start, so values from an earlier
        // start or process never carry over.
        nextNotificationTime = Prefs.getPreferences(LocalNotificationService.this).getLong("prefs_time_next_notification", 0);
        notificationScheduled = Prefs.getPreferences(LocalNotificationService.this).getBoolean("prefs_scheduled_next_notification", false);

        // No alarm is set on these early returns, so the 30-minute chain stops until something
        // starts the service again.
        if(!AppConfig.getInstance(LocalNotificationService.this).notificationsEnabled){
            return Service.START_STICKY;
        }

        if(!AppConfig.getInstance(LocalNotificationService.this).boostNotificationEnabled) {
            return START_STICKY;
        }

        boolean timeToSendNotification = false;

        if(!AndroidVersion.appVisible) {
            AppConfig appConfig = AppConfig.getInstance(this);
            // Repeats the two AppConfig checks above and adds the minimum usage count.
            if(appConfig.notificationsEnabled && appConfig.boostNotificationEnabled && Prefs.getUsageCount(this) >= appConfig.minUsageCount) {

                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

                Calendar mCalendar = Calendar.getInstance();
                mCalendar.get(Calendar.ZONE_OFFSET);
                mCalendar.get(Calendar.DST_OFFSET);

                // Hour buckets: 5–11 morning, 12–16 afternoon, 17–20 evening, anything else night;
                // e.g. 18 gives EVENING, 21 gives NIGHT.
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                TimeUtils.TimeOfDay timeOfDay;
                if (hour >= 5 && hour <= 11) {
                    timeOfDay = TimeUtils.TimeOfDay.MORNING;
                } else if (hour >= 12 && hour <= 16) {
                    timeOfDay = TimeUtils.TimeOfDay.AFTERNOON;
                } else if (hour >= 17 && hour <= 20) {
                    timeOfDay = TimeUtils.TimeOfDay.EVENING;
                } else {
                    timeOfDay = TimeUtils.TimeOfDay.NIGHT;
                }

                // Only the evening bucket can lead to a notification.
                boolean rightTimeOfDay = timeOfDay == TimeUtils.TimeOfDay.EVENING;

                if (rightTimeOfDay && HourEstimator.getBestHour(this) == 13) {
                    // Only send once a day
                    long timeSinceLastAttempt = System.currentTimeMillis() - Prefs.getPreferences(this).getLong("prefs_last_time_notification_sent", 0);
                    // 86400000 ms is 24 h, so a notification last sent 23 h ago gives false; an
                    // unsent one (stored 0) passes, but the scheduled flag and a nonzero next time
                    // are also required.
                    timeToSendNotification = timeSinceLastAttempt >= 86400000L && notificationScheduled && nextNotificationTime != 0;
                }
            }
        }

        if (timeToSendNotification) {
            showSpeedtestNotification();
        }

        long currentTime = System.currentTimeMillis();

        // Reschedule this service 30 minutes from now
        if(!notificationScheduled || currentTime > nextNotificationTime) {
            // Reached only when nothing is scheduled or the stored time has passed, so a pending
            // future alarm is left as is; 1800000 ms is 30 minutes.
            long nextTime = currentTime + 1800000L;
            Intent pushIntent = new Intent(LocalNotificationService.this, LocalNotificationService.class);

            // Request code 0 and the same explicit intent give an equal PendingIntent each time,
            // so set() replaces any earlier alarm instead of adding one.
            PendingIntent notificationServicePendingIntent = PendingIntent.getService(LocalNotificationService.this, 0, pushIntent, 0);
            AlarmManager alarmManager = (AlarmManager) (LocalNotificationService.this).getSystemService(ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, notificationServicePendingIntent);

            // Save in shared prefs
            Prefs.setNotificationScheduled(LocalNotificationService.this, true);
            // commit() writes synchronously, so the stored time is on disk before this start
            // returns.
            Prefs.getEditor(LocalNotificationService.this).putLong("prefs_time_next_notification", nextTime).commit();
        }

        // Not sticky here because the alarm set above restarts the service.
        return Service.START_NOT_STICKY;
    }

    /**
     * Builds and posts notification 4123 with a message chosen by speed-test count, then records
     * the send time and logs an analytics event.
     */
    public final void showSpeedtestNotification() {
        Map<String, String> contentData = new HashMap<>();
        contentData.put("Title", "NetPulse");

        synchronized (this) {
            // The database read runs under this service's monitor, so two calls on the same
            // instance never overlap here.
            SpeedtestDao speedTestDao = RaltatiaDatabase.Companion.getInstance(this.getApplicationContext()).speedtestDao();

            // With a threshold of 5, a count of 3 picks the few-speedtests message and a count of
            // 5 the many-speedtests message.
            if (speedTestDao.getSpeedtestCount() < AppConfig.getInstance(this).speedtestCountThreshold) {
                contentData.put("Message", AppConfig.getInstance(this).fewSpeedtestsMessage);
            } else {
                contentData.put("Message", AppConfig.getInstance(this).manySpeedtestsMessage);
            }
        }

        contentData.put("Primary", getResources().getString(R.string.shortcut_speedtest));


        // Opens the main screen and starts a speed test
        Intent speedtestIntent = new Intent(this, Main.class);
        speedtestIntent.setAction("RUN_SPEEDTEST");
        speedtestIntent.putExtra("RUN_SPEEDTEST", "BoostSpeedtestNotification");
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 4123 and refreshes its
        // extras on each post.
        PendingIntent speedtestPendingIntent = PendingIntent.getActivity(this, 4123, speedtestIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent swipeDeleteIntent = new Intent(this, OSFirebaseBroadcastNotificationSwipeDismiss.class);
        // The extra carries the same id the notification is posted under, so the dismiss receiver
        // gets that id.
        swipeDeleteIntent.putExtra("NOTIFICATION_ID", 4123);
        PendingIntent swipeDeleteInt = PendingIntent.getBroadcast(this, 4123, swipeDeleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = contentData.get("Title");
        String message = contentData.get("Message");
        String primary = contentData.get("Primary");

        // Tapping the body or the action opens Main with RUN_SPEEDTEST, and auto-cancel
        // removes the notification. A swipe fires the delete intent instead.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                        .setAutoCancel(true)
                        .setDeleteIntent(swipeDeleteInt)
                        .addAction(new NotificationCompat.Action(0, primary, speedtestPendingIntent))
                        .setContentIntent(speedtestPendingIntent)
                        .setSmallIcon(R.drawable.logonotification).setColor(getResources().getColor(R.color.notification_color_filter)).setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message)).setContentText(message);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing id 4123 replaces a notification still on screen rather than adding a second one.
        notificationManager.notify(4123, mBuilder.build());

        long timeNow = System.currentTimeMillis();
        SharedPreferences.Editor editor = Prefs.getEditor(this);
        // This is the timestamp onStartCommand subtracts from the current time for its 24-hour
        // check.
        editor.putLong("prefs_last_time_notification_sent", timeNow).commit();

        long currentTime = System.currentTimeMillis();
        SharedPreferences.Editor editor2 = Prefs.getEditor(this);
        editor2.putLong("prefs_last_time_notification_sent", currentTime).commit();

        // Logged only after the notification has been posted and the time stored.
        AnalyticsTracker.trackEvent("local_notification_service", "notification", "sent", 0L);

    }
}
