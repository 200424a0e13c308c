package com.raltatia.datacollection.exceptions;

/**
 * Thrown by the SDK's work that needs its context (DataCollectionInitializer) before it has it.
 */
public class SdkNotInitialisedException extends Exception {
    public SdkNotInitialisedException() {
        super("The data-collection SDK has no context yet");
    }
}
