package com.veltalix.raltatia.utils;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

import com.raltatia.datacollection.sending.SendingSettings;
import com.veltalix.raltatia.library.DataSharingSettings;

/**
 * The choices of the settings screen, kept in the "default" preferences under settings.* by
 * enum name. Until a choice is stored, the one in force is read: the SDK's sending mode, Main's
 * note_type. The data-collection mode is always the sharing level (DataSharingSettings).
 */
public class SettingsPreferences {

    /** The data-collection levels of the settings slider, by position. */
    public enum DataCollectionMode {
        NONE(0), LOW(1), NORMAL(2), MEDIUM(3), HIGH(4);

        public final int position;

        DataCollectionMode(int position) {
            this.position = position;
        }

        /** A position outside 0 to 4 gives NORMAL. */
        public static DataCollectionMode fromPosition(int position) {
            for (DataCollectionMode mode : values()) {
                if (mode.position == position) {
                    return mode;
                }
            }
            return NORMAL;
        }
    }

    public enum SendingDataMode {
        WIFI_ONLY, WIFI_PRIORITY, WIFI_AND_3G
    }

    public enum NotificationType {
        STATUSBAR_ONLY, VIBRATE, SOUND, ALL
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("default", Context.MODE_PRIVATE);
    }

    public static boolean isColourBlindMode(Context context) {
        return preferences(context).getBoolean("settings.color_blind_mode", false);
    }

    public static DataCollectionMode getDataCollectionMode(Context context) {
        return DataCollectionMode.fromPosition(DataSharingSettings.getSharingLevel());
    }

    public static SendingDataMode getSendingDataMode(Context context) {
        String name = preferences(context).getString("settings.sending_data_mode", null);
        if (name != null) {
            return SendingDataMode.valueOf(name);
        }
        switch (SendingSettings.SendingController.getMode()) {
            case WIFI_ONLY:
                return SendingDataMode.WIFI_ONLY;
            case ALWAYS_ALLOW_3G:
                return SendingDataMode.WIFI_AND_3G;
            default:
                return SendingDataMode.WIFI_PRIORITY;
        }
    }

    public static NotificationType getNotificationType(Context context) {
        String name = preferences(context).getString("settings.notification_type", null);
        if (name != null) {
            return NotificationType.valueOf(name);
        }
        // Main's note_type: the Notification defaults flag, sound (1) until set.
        switch (preferences(context).getInt("note_type", Notification.DEFAULT_SOUND)) {
            case Notification.DEFAULT_LIGHTS:
                return NotificationType.STATUSBAR_ONLY;
            case Notification.DEFAULT_VIBRATE:
                return NotificationType.VIBRATE;
            case Notification.DEFAULT_SOUND:
                return NotificationType.SOUND;
            default:
                return NotificationType.ALL;
        }
    }
}
