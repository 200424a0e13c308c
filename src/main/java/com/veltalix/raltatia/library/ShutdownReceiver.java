/*
 * Passes the context to AppUtils.onShutdown for every broadcast delivered here, without looking at
 * the intent's action.
 */
package com.veltalix.raltatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.onShutdown(context);
    }

}
