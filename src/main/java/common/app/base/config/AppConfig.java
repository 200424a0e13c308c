package common.app.base.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.veltalix.raltatia.R;

import common.app.base.util.Prefs;

/**
 * The settings of the speed-test notification (LocalNotificationService): whether notifications,
 * and this "boost" notification among them, are on (the preferences "notifications_enabled" and
 * "boost_notification_enabled"), the sessions before the first one, and its message by the
 * number of stored speed tests. The defaults are in res/values/background.xml.
 */
public final class AppConfig {

    public final boolean notificationsEnabled;
    public final boolean boostNotificationEnabled;
    public final int minUsageCount;
    public final int speedtestCountThreshold;
    public final String fewSpeedtestsMessage;
    public final String manySpeedtestsMessage;

    private AppConfig(Context context) {
        SharedPreferences prefs = Prefs.getPreferences(context);
        Resources res = context.getResources();
        notificationsEnabled = prefs.getBoolean("notifications_enabled", res.getBoolean(R.bool.notifications_enabled));
        boostNotificationEnabled = prefs.getBoolean("boost_notification_enabled",
                res.getBoolean(R.bool.boost_notification_enabled));
        minUsageCount = res.getInteger(R.integer.notification_min_usage_count);
        speedtestCountThreshold = res.getInteger(R.integer.speedtest_count_threshold);
        fewSpeedtestsMessage = res.getString(R.string.few_speedtests_message);
        manySpeedtestsMessage = res.getString(R.string.many_speedtests_message);
    }

    /** The settings as they are stored now. */
    public static AppConfig getInstance(Context context) {
        return new AppConfig(context);
    }
}
