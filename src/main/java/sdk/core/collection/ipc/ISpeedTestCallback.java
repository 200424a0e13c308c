package sdk.core.collection.ipc;

import android.os.RemoteException;

import com.raltatia.datacollection.internal.SpeedTestResult;

/**
 * What a speed-test client is told: the result, or why no test ran (ValidationResult's codes).
 */
public interface ISpeedTestCallback {
    void onResult(SpeedTestResult result) throws RemoteException;

    void onError(int errorCode) throws RemoteException;
}
