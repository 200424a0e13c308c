package common.app.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's "default" preferences, where Main and the background jobs keep their state.
 */
public final class Prefs {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("default", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    /** Whether LocalNotificationService's alarm is set ("prefs_scheduled_next_notification"). */
    public static void setNotificationScheduled(Context context, boolean scheduled) {
        getEditor(context).putBoolean("prefs_scheduled_next_notification", scheduled).commit();
    }

    /** The sessions of the app so far, which Main counts as it opens ("session_nr"). */
    public static int getUsageCount(Context context) {
        return getPreferences(context).getInt("session_nr", 0);
    }
}
