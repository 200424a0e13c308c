package com.veltalix.raltatia.library;

/**
 * The timing of the background scan's heartbeat (Background_scan.scheduleRepeatingScan).
 */
public class ScanSettings {

    /** From arming the heartbeat to its first beat: one minute. */
    public static long getBgscanStartDelay() {
        return 60000L;
    }

    /** Between beats, which come while the screen is on (ScreenOffReceiver cancels them): five minutes. */
    public static long getBgscanScreenOnPeriod() {
        return 300000L;
    }

    /** The least time between the uploads PowerConnectionReceiver starts on connecting power: a day. */
    public static int getUploadOnPowerHours() {
        return 24;
    }
}
