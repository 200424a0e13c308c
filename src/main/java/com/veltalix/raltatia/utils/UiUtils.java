package com.veltalix.raltatia.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.veltalix.raltatia.R;

/**
 * Small pieces of screen work: the status bar's colour, toasts and information dialogs.
 */
public class UiUtils {

    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /** A short toast; may be called from any thread, it is shown on the main one. */
    public static void showToast(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** A dialog with a title, a message and an OK button that closes it. */
    public static void showInfoDialog(Context context, int titleRes, int messageRes) {
        new AlertDialog.Builder(context, R.style.Custom_Widget_SettingsDialog)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
