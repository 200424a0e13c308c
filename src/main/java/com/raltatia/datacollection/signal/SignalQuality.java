package com.raltatia.datacollection.signal;

import android.os.Bundle;

import com.raltatia.datacollection.network.NetworkState;

/**
 * A UI measurement as UiMeasurementListenerService sends it (message 3): the network state and
 * its signal reading.
 */
public class SignalQuality {
    public final NetworkState networkState;
    public final SignalReading reading;

    public SignalQuality(Bundle data) {
        networkState = new NetworkState(data);
        reading = networkState.signal;
    }
}
