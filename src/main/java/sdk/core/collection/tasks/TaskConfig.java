package sdk.core.collection.tasks;

/**
 * One run of a task: its name (kept with its results), its type, whether the user asked for it,
 * whether it repeats, and how long (ms) it waits before it starts.
 */
public class TaskConfig {
    public final String name;
    public final TaskType type;
    public final boolean userInitiated;
    public boolean repeating;
    public long delayMs;

    public TaskConfig(String name, TaskType type, boolean userInitiated) {
        this.name = name;
        this.type = type;
        this.userInitiated = userInitiated;
    }
}
