package com.veltalix.raltatia.library.signal;

import com.raltatia.datacollection.signal.SignalReading;

/**
 * How many signal bars (0 to 5) a cell signal in dBm is worth.
 */
public class SignalBars {

    /** The bars of the SDK's SignalReading, which the widget shows too; the network type does not change them. */
    public static int barsFor(int dbm, String networkType) {
        return new SignalReading(dbm, networkType).getBars();
    }
}
