package com.veltalix.raltatia.util;

import android.app.Activity;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.DeviceFlags;

/**
 * The theme of the newer screens, which bring their own toolbar: the user's day or night theme
 * (DeviceFlags) without the window's action bar.
 */
public class ThemeUtils {

    /** Called before the screen's content view is set. */
    public static void applyTheme(Activity activity) {
        DeviceFlags.reloadTheme(activity);
        activity.setTheme(DeviceFlags.isWhiteBackground() ? R.style.SettingsTheme : R.style.SettingsTheme_Night);
    }
}
