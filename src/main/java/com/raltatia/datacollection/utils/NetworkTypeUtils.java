package com.raltatia.datacollection.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import sdk.core.shared.base.api.network.NetworkGeneration;

/**
 * Names and generations of TelephonyManager's NETWORK_TYPE_ values.
 */
public final class NetworkTypeUtils {
    /** Generations as ints: a NetworkGeneration's ordinal + 1. */
    public interface Generation {
        int UNKNOWN = NetworkGeneration.UNKNOWN.ordinal() + 1;
    }

    /** The generation of a network type; an unknown or missing type is UNKNOWN. */
    public static int toGeneration(Integer networkType) {
        return (networkType == null ? NetworkGeneration.UNKNOWN : generationOf(networkType)).ordinal() + 1;
    }

    public static NetworkGeneration generationOf(int networkType) {
        switch (networkType) {
            case 1: case 2: case 4: case 7: case 11: case 16:
                return NetworkGeneration.TWO_G;
            case 3: case 5: case 6: case 12: case 14: case 17:
                return NetworkGeneration.THREE_G;
            case 8: case 9: case 10: case 15:
                return NetworkGeneration.THREE_POINT5_G;
            case 13: case 20:
                return NetworkGeneration.FOUR_G;
            default:
                return NetworkGeneration.UNKNOWN;
        }
    }

    private static final String[] NAMES = {"unknown type", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO rev. 0", "EVDO rev. A",
            "1xRTT", "HSDPA", "HSUPA", "HSPA", "iDEN", "EVDO rev. B", "LTE", "eHRPD", "HSPA+", "GSM", "TD-SCDMA", "IWLAN",
            "unknown type", "NR"};

    public static String nameOf(int networkType) {
        return networkType > 0 && networkType < NAMES.length ? NAMES[networkType] : NAMES[0];
    }

    /** The name of the phone's mobile network type now. */
    public static String getNetworkTypeString(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return nameOf(tm == null ? 0 : tm.getNetworkType());
    }
}
