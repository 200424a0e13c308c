package sdk.core.collection.tasks;

import android.os.Handler;
import android.os.Looper;

import com.raltatia.datacollection.internal.SpeedTestResult;

import sdk.core.collection.ipc.SpeedTestCallbackAdapter;

/**
 * Hands a task's outcome to its handler on the main thread.
 */
public class ResultHandlerWrapper {
    private final SpeedTestCallbackAdapter handler;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ResultHandlerWrapper(SpeedTestCallbackAdapter handler) {
        this.handler = handler;
    }

    public void onResult(final SpeedTestResult result) {
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(result);
            }
        });
    }

    public void onError(final int errorCode) {
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onError(errorCode);
            }
        });
    }
}
