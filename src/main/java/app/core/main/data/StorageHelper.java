package app.core.main.data;

/**
 * Gives access to the app core's storage.
 */
public class StorageHelper {

    public final Storage storage;

    public StorageHelper(Storage storage) {
        this.storage = storage;
    }
}
