package common.app.base.util;

/**
 * The parts of the day LocalNotificationService sorts the hours into.
 */
public final class TimeUtils {

    public enum TimeOfDay {
        MORNING, AFTERNOON, EVENING, NIGHT
    }
}
