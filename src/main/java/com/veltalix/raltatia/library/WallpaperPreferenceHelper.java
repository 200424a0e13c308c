package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored state of the screens the live signal updates: the home-screen widget and the live
 * wallpaper.
 */
public class WallpaperPreferenceHelper {

	/** Updating is wanted while a widget is placed or the live wallpaper is set. */
	public static boolean isUpdatingEnabled(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		return prefs.getBoolean("widget_active", false) || prefs.getBoolean("wallpaper_active", false);
	}
}
