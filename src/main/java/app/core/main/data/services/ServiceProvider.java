package app.core.main.data.services;

import android.content.Context;

/**
 * Gives the app core the context it takes system services from.
 */
public class ServiceProvider {

    public final Context context;

    public ServiceProvider(Context context) {
        this.context = context.getApplicationContext();
    }
}
