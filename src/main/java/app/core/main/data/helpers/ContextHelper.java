package app.core.main.data.helpers;

import android.content.Context;

/**
 * Keeps the application context for the app core.
 */
public class ContextHelper {

    public final Context context;
    /** The helper of the app's context, made on the first init. */
    public static ContextHelper instance;

    public ContextHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new ContextHelper(context);
        }
    }
}
