package com.raltatia.sdk.framework;

import android.util.Log;

/**
 * The framework's log.
 */
final class TULog {
    private TULog() {
    }

    /** A utility's message with the exception behind it, at the level of its code. */
    static void utilitiesLog(int code, String tag, String message, Throwable e) {
        Log.println(code >= TUBaseLogCode.WARNING.low ? Log.WARN : Log.INFO, tag, message + '\n' + Log.getStackTraceString(e));
    }
}
