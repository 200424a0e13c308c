package sdk.core.collection.utils;

/**
 * Reads the SDK's measurement values.
 */
public final class SdkUtils {
    private SdkUtils() {
    }

    /** A stored number as an int; 0 when there is none. */
    public static int asInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
