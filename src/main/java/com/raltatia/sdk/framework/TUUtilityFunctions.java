package com.raltatia.sdk.framework;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small helpers of the framework.
 */
final class TUUtilityFunctions {
    private TUUtilityFunctions() {
    }

    /** Closes a stream that may be null, ignoring a failure to close. */
    static void ioStreamSafeClose(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }
}
