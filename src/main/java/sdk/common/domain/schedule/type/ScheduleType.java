package sdk.common.domain.schedule.type;

/**
 * How a Schedule's executions are timed; FIXED_WINDOW is its default.
 */
public enum ScheduleType {
    FIXED_WINDOW
}
