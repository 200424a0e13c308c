package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the stored settings Main keeps beside those it reads itself.
 */
final class PreferenceLoader {

    static void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        Main.wifiUpdateTimeUi = prefs.getInt("wifi_update_time_ui", Main.wifiUpdateTimeUi);
        Main.autoExport = prefs.getBoolean("auto_export", Main.autoExport);
    }
}
