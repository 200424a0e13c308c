package sdk.core.collection.ipc;

import android.os.Binder;
import android.os.RemoteException;

/**
 * SpeedTestService's binder: a client of the same app casts the IBinder it is given to this.
 */
public interface ISpeedTestService {
    void performSpeedTest(boolean isUserInitiated, ISpeedTestCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ISpeedTestService {
    }
}
