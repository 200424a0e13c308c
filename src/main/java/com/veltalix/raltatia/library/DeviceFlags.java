package com.veltalix.raltatia.library;

import android.app.Activity;
import android.content.Context;

import com.veltalix.raltatia.R;

/**
 * The theme the user picked: 0 is the day (white) theme, 1 the night theme. It is stored in the
 * "theme" preference.
 */
public class DeviceFlags {

    public static Integer themeSetting = 0;

    /** Whether screens that fix their orientation may turn with the device. */
    public static boolean allowRotation = false;

    public static void reloadTheme(Context context) {
        themeSetting = context.getSharedPreferences("default", Context.MODE_PRIVATE)
                .getInt("theme", 0);
    }

    public static int themeIdFor(int setting) {
        return setting == 1 ? R.style.AppTheme_Night : R.style.AppTheme;
    }

    /** The theme of the stored setting, read anew. */
    public static int getThemeId(Context context) {
        reloadTheme(context);
        return themeIdFor(themeSetting);
    }

    /** Sets the stored theme on a screen; called before its content view is set. */
    public static void apply(Activity activity) {
        activity.setTheme(getThemeId(activity));
    }

    public static boolean isWhiteBackground() {
        return themeSetting != 1;
    }

    /** Stores the setting (0 day, 1 night) and shows the screen again in its theme. */
    public static void changeTheme(Activity activity, int setting) {
        themeSetting = setting;
        activity.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putInt("theme", setting).apply();
        activity.recreate();
    }
}
