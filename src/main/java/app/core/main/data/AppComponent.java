package app.core.main.data;

import android.app.ActivityManager;

import app.core.main.AppGlobals;
import app.core.main.config.AppSettings;
import app.core.main.data.helpers.ContextHelper;
import app.core.main.data.services.ServiceProvider;

/**
 * The app core's shared objects, built once by MyApplication.getComponent.
 */
public class AppComponent {

    public final ActivityManager activityManager;
    public final Storage storage;
    public final ServiceProvider serviceProvider;
    public final ContextHelper contextHelper;
    private DataSource dataSource;

    public AppComponent(ActivityManager activityManager, Storage storage,
            ServiceProvider serviceProvider, ContextHelper contextHelper) {
        this.activityManager = activityManager;
        this.storage = storage;
        this.serviceProvider = serviceProvider;
        this.contextHelper = contextHelper;
    }

    /**
     * Takes the app's configuration and makes it the process-wide one (AppGlobals.config), kept
     * as it is given.
     */
    public void configure(String config) {
        AppGlobals.config = new AppSettings(config);
    }

    public synchronized DataSource getDataSource() {
        if (dataSource == null) {
            dataSource = new DataSource(storage);
        }
        return dataSource;
    }
}
