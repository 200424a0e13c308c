package triggers;

/**
 * What started a task. A task the user starts (MANUAL) is urgent: its results are sent at once
 * where the sending mode allows.
 */
public enum TaskTrigger {
    MANUAL
}
