package com.raltatia.datacollection.measurements.calls;

import java.util.List;

/**
 * Told of dropped calls.
 */
public interface CallDropListener {
    void onCallDropped(CallRecord record);

    void onCallsDropped(List<CallRecord> records);
}
