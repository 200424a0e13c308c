package com.raltatia.datacollection.messaging;

import android.os.Bundle;

/**
 * The data of one message to a UiMeasurementListenerService client.
 */
public interface MessagePayload {
    Bundle toBundle();
}
