package com.raltatia.datacollection;

import android.content.Context;

/**
 * Auto-export: when on, stored measurements are also written to CSV files (DataExporter) before
 * an upload removes them.
 */
public final class ExportSettings {
    public static boolean isAutoExportEnabled() {
        return AppGlobals.appContext != null
                && AppGlobals.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE).getBoolean("autoExport", false);
    }

    public static void setAutoExportEnabled(boolean enabled) {
        AppGlobals.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE).edit().putBoolean("autoExport", enabled).apply();
    }
}
