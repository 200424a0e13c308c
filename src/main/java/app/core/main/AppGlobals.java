package app.core.main;

import app.core.main.config.AppSettings;

/**
 * Process-wide values of the app core, set while the application starts.
 */
public final class AppGlobals {

    /** The configuration handed to AppComponent.configure; null until then. */
    public static AppSettings config;

    private AppGlobals() {
    }
}
