package com.veltalix.raltatia.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.customwidgets.AlertPopup;
import com.veltalix.raltatia.devicemode.DeviceModeUtil;

/**
 * What the screens share beyond their own views: the tour state, the items of the shared options
 * menu (tab_overview_menu) and the app's own messages.
 */
public class AppState {

    public static boolean tourActive = false;

    /**
     * Carries out an item of the shared options menu. source is the screen it came from; the map
     * screens give "coverage", whose help is the coverage tour. Dialogs show on the activity.
     * The Speed tab shares its result itself before it calls here, so share is left to it.
     * Screens start from the activity too, as an application context can't start them.
     * Returns whether the item was handled.
     */
    public static boolean handleMenuAction(Context context, int itemId, Activity activity,
            String source) {
        if (activity != null) {
            context = activity;
        }
        if (itemId == R.id.help || itemId == R.id.help_map || itemId == R.id.help_mysig
                || itemId == R.id.help_speed) {
            Intent tour = new Intent(context, Tour.class);
            if ("coverage".equals(source)) {
                tour.putExtra("tour_page", source);
            }
            tourActive = true;
            context.startActivity(tour);
        } else if (itemId == R.id.weathersignal) {
            showWeatherSignalMessage(context, activity);
        } else if (itemId == R.id.rate) {
            openStorePage(context);
        } else if (itemId == R.id.share && !"speed".equals(source)) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app) + " "
                            + context.getString(R.string.app_URL));
            context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
        } else if (itemId == R.id.info) {
            new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                    .setMessage(R.string.about_message).setPositiveButton(R.string.close, null).show();
        } else if (itemId == R.id.advanced_mode) {
            DeviceModeUtil.setAdvancedMode(context, !DeviceModeUtil.isAdvancedMode());
            if (activity != null) {
                activity.recreate();
            }
        } else {
            return false;
        }
        return true;
    }

    /** The app's page in the store, or its web page when no store app is there. */
    public static void openStorePage(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(context.getString(R.string.app_URL))));
        }
    }

    /** An e-mail to the app's makers with the given subject. */
    public static void sendFeedback(Context context, int subjectId) {
        Intent mail = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.feedback_email)))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(subjectId));
        try {
            context.startActivity(mail);
        } catch (ActivityNotFoundException e) {
        }
    }

    /** Tells about the weather readings a phone can take; shown once, two weeks after first use. */
    public static void showWeatherSignalMessage(Context context, Activity activity) {
        final AlertPopup popup = new AlertPopup(activity);
        popup.setupMessage(R.string.weathersignal_message, R.string.weathersignal_title, true,
                R.string.positive_button, new RateCancelListener(popup), 0, null, 0, null);
        popup.show();
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putBoolean("shown_weathersignal_message", true).apply();
    }
}
