package com.raltatia.datacollection.upload;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One background thread for the SDK's network work, one task after another.
 */
public final class BackgroundExecutor {
    static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "datacollection");
            t.setDaemon(true);
            return t;
        }
    });

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
