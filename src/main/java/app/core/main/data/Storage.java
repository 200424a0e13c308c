package app.core.main.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app core's own key-value store, kept in a preference file of its own.
 */
public class Storage {

    private final SharedPreferences preferences;

    public Storage(Context context) {
        preferences = context.getSharedPreferences("app_core", Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
