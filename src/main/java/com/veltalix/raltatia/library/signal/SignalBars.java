package com.veltalix.raltatia.library.signal;

/**
 * How many signal bars (0 to 5) a cell signal in dBm is worth.
 */
public class SignalBars {

    /**
     * One bar for each 10 dB above -115 dBm (-125 dBm for LTE's RSRP, which reads lower for
     * the same quality), at most five.
     */
    public static int barsFor(int dbm, String networkType) {
        int floor = "LTE".equalsIgnoreCase(networkType) ? -125 : -115;
        if (dbm >= 0 || dbm < floor) {
            return 0;
        }
        return Math.min(5, 1 + (dbm - floor) / 10);
    }
}
