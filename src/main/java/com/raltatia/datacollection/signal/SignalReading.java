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

    /** 0 to 5 bars: one for each 10 dB above -115 dBm; none for 0 dBm and above (no reading). */
    public int getBars() {
        return dbm >= 0 || dbm < -115 ? 0 : Math.min(5, 1 + (dbm + 115) / 10);
    }

    /** The level's ASU (see toAsu) as a percentage of 31. */
    public int getPercentage() {
        return (int) toAsu(dbm) * 100 / 31;
    }

    /** A level in dBm on the GSM ASU scale (dBm = 2 x ASU - 113), kept within 0..31. */
    public static float toAsu(float dbm) {
        return Math.max(0, Math.min(31, (dbm + 113) / 2));
    }
}
