package com.veltalix.raltatia.library;

import android.content.Context;

/**
 * The work that goes on while the app is in the background: the SDK's data collection, at the
 * speed of the user's sharing level.
 */
final class BackgroundTasks {

    static void schedule(Context context) {
        DataSharingSettings.applySharingLevel(true);
    }
}
