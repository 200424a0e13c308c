package com.veltalix.raltatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import common.app.base.boot.BootTask;
import common.app.base.config.AppConfig;
import common.app.base.util.Prefs;
import common.text.builder.helper.StringBuilders;

/**
 * Receives a message from the(Android) system to indicate that it has finished booting.
 */
public class BootReceiver extends BroadcastReceiver {
    public static final String TAG = BootReceiver.class.getSimpleName();

    /**
     * Once the system has finished booting, it broadcasts the ACTION_BOOT_COMPLETED Intent.
     * @param context the receiver can perform work in the context of the app
     * @param intent the intent holding the message
     */
    @Override
    public void onReceive(final Context context, Intent intent) {

        // Describes the received intent
        StringBuilder builder = StringBuilders.create("onReceive() called with: intent = [");
        String intentDescription;
        // A null intent is described as "null Intent ", and an intent with no extras as "null
        // PersistableBundle ".
        if (intent != null) {
            StringBuilder intentBuilder = new StringBuilder(" Intent [").append("{action: ").append(intent.getAction())
                    .append("}, {");
            Bundle extras = intent.getExtras();
            String extrasDescription;
            if (extras != null) {
                StringBuilder extrasBuilder = new StringBuilder(" Bundle extras: [");
                for (String key : extras.keySet()) {
                    extrasBuilder.append(" {");
                    extrasBuilder.append(key);
                    extrasBuilder.append(':');
                    extrasBuilder.append(extras.get(key));
                    extrasBuilder.append("} ");
                }
                extrasDescription = extrasBuilder.toString();
            } else {
                extrasDescription = "null PersistableBundle ";
            }
            intentDescription = StringBuilders.appendAndBuild(intentBuilder, extrasDescription, "}]");
        } else {
            intentDescription = "null Intent ";
        }
        builder.append(intentDescription).append("]").toString();

        AppConfig.getInstance(context);
        // Alarms do not survive a reboot, so the scheduled flag is cleared here;
        // LocalNotificationService re-arms its alarm whenever this flag is false.
        Prefs.setNotificationScheduled(context, false);
        if (AppConfig.getInstance(context).notificationsEnabled && AppConfig.getInstance(context).boostNotificationEnabled) {
            // Starts BootTask 30000 ms (30 s) after boot. This happens only when both notification
            // toggles are on; with either one off, nothing is scheduled.
            new Handler().postDelayed(new BootTask(this, context), 30000L);
        }

    }
}
