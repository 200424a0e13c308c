package com.raltatia.datacollection.signal;

/**
 * One signal reading of the serving cell: its level in dBm and the network type's name, with the
 * bars and percentage the screens show for it.
 */
public class SignalReading {
    final int dbm;
    final String networkType;

    public SignalReading(int dbm, String networkType) {
        this.dbm = dbm;
        this.networkType = networkType;
    }

    public int getDbm() {
        return dbm;
    }

    /** The strength the screens compare readings by: the level in dBm. */
    public int getStrength() {
        return dbm;
    }

    public String getNetworkType() {
        return networkType;
    }

    /** 0 to 4 bars, at -115, -105, -95 and -85 dBm. */
    public int getBars() {
        return dbm >= -85 ? 4 : dbm >= -95 ? 3 : dbm >= -105 ? 2 : dbm >= -115 ? 1 : 0;
    }

    /** -120 dBm is 0% and -50 dBm 100%, linear in between. */
    public int getPercentage() {
        return Math.max(0, Math.min(100, (dbm + 120) * 100 / 70));
    }
}
