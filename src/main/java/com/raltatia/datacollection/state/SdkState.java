package com.raltatia.datacollection.state;

/**
 * Whether the SDK has its application context (DataCollectionInitializer) in this process.
 */
public enum SdkState {
    NOT_INITIALISED, INITIALISED
}
