package com.raltatia.sdk.framework;

/**
 * Log codes of the framework's messages by level, each at a low and a high weight.
 */
enum TUBaseLogCode {
    WARNING(300, 301);

    final int low;
    final int high;

    TUBaseLogCode(int low, int high) {
        this.low = low;
        this.high = high;
    }
}
