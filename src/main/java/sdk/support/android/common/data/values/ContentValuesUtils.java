package sdk.support.android.common.data.values;

import android.content.ContentValues;

/**
 * Puts a value of any stored type; null stays null and enums go in by name.
 */
public final class ContentValuesUtils {
    public static void putValue(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else if (value instanceof Enum) {
            values.put(key, ((Enum) value).name());
        } else {
            values.put(key, value.toString());
        }
    }
}
