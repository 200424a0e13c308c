package com.veltalix.raltatia.settings;

import android.content.Context;

/**
 * Stores whether a signal widget is on the home screen, in the preference MyApplication.init and
 * Main read back ("widget_active").
 */
public class WidgetPreferences {

	public static void setWidgetEnabled(Context context, boolean enabled) {
		context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
				.putBoolean("widget_active", enabled).apply();
	}
}
