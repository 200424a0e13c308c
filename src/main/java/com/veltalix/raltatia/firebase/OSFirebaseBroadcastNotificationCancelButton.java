/*
 * Logs an analytics event when this broadcast arrives, then removes this app's posted notification
 * with id 5315 through the system NotificationManager; that id must match the one used when the
 * notification was posted.
 */
package com.veltalix.raltatia.firebase;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltalix.raltatia.library.AnalyticsTracker;

public class OSFirebaseBroadcastNotificationCancelButton extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The event is logged before the cancel call, so it is recorded even if the cancel step
		// fails.
		AnalyticsTracker.trackEvent("FCM Firebase notification service", "Notification", "Received Negative-Cancel", 0L);
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(5315);
	}
}
