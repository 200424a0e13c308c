package sdk.core.collection.tasks;

/**
 * What a task does: a speed test, or a report the user makes.
 */
public enum TaskType {
    SPEED, CORE_X_REPORT
}
