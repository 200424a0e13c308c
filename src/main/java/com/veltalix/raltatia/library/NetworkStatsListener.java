package com.veltalix.raltatia.library;

/**
 * Notes the time of a successful sending of the network stats, so the next waits a full
 * interval; a failed one is tried again when Main next stops.
 */
public class NetworkStatsListener {

    private final NetworkStatsHelper helper;

    public NetworkStatsListener(NetworkStatsHelper helper) {
        this.helper = helper;
    }

    void onStatsSent(boolean sent) {
        if (sent) {
            helper.setLastUpdateTime(System.currentTimeMillis());
        }
    }
}
