package sdk.collection.legacy.measurements.steps;

/**
 * Told how long (ms) a step detection took.
 */
public interface DurationListener {
    void setDuration(long duration);
}
