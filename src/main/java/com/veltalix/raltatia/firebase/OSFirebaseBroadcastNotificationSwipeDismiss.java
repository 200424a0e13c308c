/*
 * Logs one analytics event each time this broadcast arrives and does nothing else; unlike the
 * cancel receiver, it removes no notification.
 */
package com.veltalix.raltatia.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltalix.raltatia.library.AnalyticsTracker;

public class OSFirebaseBroadcastNotificationSwipeDismiss extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Category and action match the cancel receiver's event; only the label differs, so the
		// two outcomes can be told apart.
		AnalyticsTracker.trackEvent("FCM Firebase notification service", "Notification", "Received Negative-Swipe Dismiss", 0L);
	}
}
