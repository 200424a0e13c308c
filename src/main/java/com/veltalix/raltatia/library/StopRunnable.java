package com.veltalix.raltatia.library;

/**
 * Run shortly after Main stops: when no screen of the app was started again meanwhile, the app has
 * gone to the background and its session ends.
 */
final class StopRunnable implements Runnable {

    StopRunnable(Main main) {
    }

    @Override
    public void run() {
        if (ActivityCounter.count <= 0) {
            AndroidVersion.appVisible = false;
            Main.onSessionEnd();
        }
    }
}
