package com.veltalix.raltatia.library;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.raltatia.datacollection.measurements.base.CellMeasurement;
import com.veltalix.raltatia.library.cells.CellData;

/**
 * The map screen's view animations (panels sliding in and out, fades), and the screen that is in
 * front, whose serving-network snapshot is taken when it registers.
 */
public class UiHelper {

	static Context registered;

	/** A screen comes to the front: the serving network is read now, before its first scan. */
	public static void register(Context context) {
		registered = context;
		CellData.serving.snapshot = new CellMeasurement().take(context, "cell_scan_ui").get(0);
	}

	public static void unregister() {
		registered = null;
	}

	/** Slides the view in from the top (in) or out to the top, leaving it VISIBLE or INVISIBLE. */
	public static void slide(View view, Context context, boolean in) {
		Animation slide = in ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0)
				: new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		slide.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
		view.setVisibility(in ? View.VISIBLE : View.INVISIBLE);
		view.startAnimation(slide);
	}

	public static void show(View view, Context context) {
		fade(view, context, true);
	}

	public static void hide(View view, Context context) {
		fade(view, context, false);
	}

	private static void fade(View view, Context context, boolean in) {
		Animation fade = new AlphaAnimation(in ? 0 : 1, in ? 1 : 0);
		fade.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
		view.setVisibility(in ? View.VISIBLE : View.INVISIBLE);
		view.startAnimation(fade);
	}
}
