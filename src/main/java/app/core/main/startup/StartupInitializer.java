package app.core.main.startup;

import android.app.Application;

import com.raltatia.datacollection.util.DataCollectionInitializer;
import com.veltalix.raltatia.library.MyApplication;

/**
 * Start-up work of the main process, run once from MyApplication.onCreate.
 */
public final class StartupInitializer {

    private StartupInitializer() {
    }

    /**
     * Gives the app and its data-collection SDK their context, and the app its stored widget and
     * wallpaper state, before any screen, widget or service asks for them.
     */
    public static void init(Application application) {
        DataCollectionInitializer.initialize(application);
        MyApplication.init(application);
    }
}
