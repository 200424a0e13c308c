package com.raltatia.datacollection.network;

import android.os.Bundle;
import android.telephony.ServiceState;

import com.raltatia.datacollection.info.CellSnapshot;
import com.raltatia.datacollection.measurements.base.CellMeasurement;
import com.raltatia.datacollection.signal.SignalReading;
import com.raltatia.datacollection.utils.NetworkTypeUtils;

import sdk.core.shared.base.api.network.NetworkGeneration;

/**
 * The network state a UI measurement sent: the snapshot, its signal reading and its generation.
 */
public class NetworkState extends CellSnapshot {
    public final SignalReading signal;

    public NetworkState(Bundle bundle) {
        super(bundle);
        signal = new SignalReading(getDbm(), getNetworkTypeName());
    }

    /** No service, emergency calls only or radio off by the service state, else by network type. */
    public NetworkGeneration getNetworkGeneration() {
        Object state = values.get(CellMeasurement.Field.SS_STATE);
        if (state != null && (Integer) state != ServiceState.STATE_IN_SERVICE) {
            return (Integer) state == ServiceState.STATE_OUT_OF_SERVICE ? NetworkGeneration.OUT_OF_SERVICE
                    : (Integer) state == ServiceState.STATE_EMERGENCY_ONLY ? NetworkGeneration.EMERGENCY_CALLS_ONLY
                    : NetworkGeneration.CELL_RADIO_OFF;
        }
        Object type = values.get(CellMeasurement.Field.NETWORK_TYPE_INT);
        return type == null ? NetworkGeneration.UNKNOWN : NetworkTypeUtils.generationOf((Integer) type);
    }
}
