package shared.app.main.model;

/**
 * How well a figure of the user's stands, from worst to best.
 */
public enum PerformanceLevel {
    POOR, OK, VERY_GOOD, AWESOME
}
