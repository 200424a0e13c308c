package app.core.main.data;

/**
 * The app core's stored facts about this installation.
 */
public class DataSource {

    static final String FIRST_USE = "first_use";

    private final Storage storage;

    public DataSource(Storage storage) {
        this.storage = storage;
    }

    /**
     * Records the time of first use, in seconds since the epoch. Only the first call stores it.
     */
    public void setFirstUse(int time) {
        if (!storage.contains(FIRST_USE)) {
            storage.putInt(FIRST_USE, time);
        }
    }
}
