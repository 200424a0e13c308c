package app.core.main.config;

/**
 * The app's configuration as it was handed to AppComponent.configure. It is kept in the form it
 * came in.
 */
public final class AppSettings {

    public final String encoded;

    public AppSettings(String encoded) {
        this.encoded = encoded;
    }
}
