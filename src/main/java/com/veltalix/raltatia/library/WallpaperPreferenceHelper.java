package com.veltalix.raltatia.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.veltalix.raltatia.R;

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

	/** Whether the live wallpaper's settings are stored; its settings screen stores them when first opened. */
	public static boolean isConfigured(Context context) {
		return context.getSharedPreferences("default", Context.MODE_PRIVATE).contains("wallpaper_show_percent");
	}

	/** Stores the live wallpaper's default settings: the signal shown in percent. */
	public static void applyDefaults(Activity activity) {
		activity.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean("wallpaper_show_percent",
				activity.getResources().getBoolean(R.bool.wallpaper_show_percent)).apply();
	}
}
