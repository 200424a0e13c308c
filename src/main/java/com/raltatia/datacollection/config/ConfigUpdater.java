package com.raltatia.datacollection.config;

import android.content.Context;

import java.io.IOException;

import sdk.core.collection.tasks.config.ConfigManager;

/**
 * Replaces the SDK's kept configuration (ConfigManager) with a newly downloaded one.
 */
public final class ConfigUpdater {
    /** run's results. */
    public static final int KEPT_OLD = 0;
    public static final int UPDATED = 1;

    final Context context;
    final RemoteConfigDownloader downloader;

    public ConfigUpdater(Context context, RemoteConfigDownloader downloader) {
        this.context = context;
        this.downloader = downloader;
    }

    /** Downloads now, on the calling thread; on failure the kept configuration stays. */
    public int run() {
        String config = downloader.download();
        if (config == null) {
            return KEPT_OLD;
        }
        try {
            ConfigManager.getInstance().update(context, config);
            return UPDATED;
        } catch (IOException e) {
            return KEPT_OLD;
        }
    }
}
