package com.veltalix.raltatia.customwidgets;

import android.content.Context;
import android.widget.Toast;

/** The app's short messages. */
public class CustomToast {

	public static void show(String text, Context context, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
