package com.raltatia.datacollection.config;

import com.raltatia.datacollection.sending.SendingSettings;

/**
 * Upload settings as the settings screen gives them.
 */
public final class UploadConfig {
    public static final class Manager {
        private static final Manager INSTANCE = new Manager();

        public static Manager getInstance() {
            return INSTANCE;
        }

        /** 0 Wi-Fi only, 1 Wi-Fi and 3G, anything else Wi-Fi prioritized. */
        public void setSendingMode(int mode) {
            SendingSettings.SendingController.setMode(mode == 0 || mode == 1
                    ? SendingSettings.SendingMode.values()[mode] : SendingSettings.SendingMode.WIFI_PRIORITIZED);
        }
    }
}
