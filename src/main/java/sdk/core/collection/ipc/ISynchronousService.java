package sdk.core.collection.ipc;

import android.os.Binder;

/**
 * SynchronousService's binder: a client of the same app casts the IBinder it is given to this.
 */
public interface ISynchronousService {
    void exportNow();

    void exportWithDelay(int delaySeconds);

    void exportWithDefaultDelay();

    String getConfig();

    void setAutoExport(boolean isEnabled);

    abstract class Stub extends Binder implements ISynchronousService {
    }
}
