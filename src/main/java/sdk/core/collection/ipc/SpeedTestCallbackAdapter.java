package sdk.core.collection.ipc;

import android.app.Service;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.internal.SpeedTestResult;
import com.raltatia.datacollection.measurements.base.LocationMeasurement;
import com.raltatia.datacollection.utils.NetworkTypeUtils;

/**
 * Tells a speed test's client its outcome, the result completed with where and on which network
 * it was taken. A client that has gone is not told.
 */
public class SpeedTestCallbackAdapter {
    private final Service service;
    private final ISpeedTestCallback callback;

    public SpeedTestCallbackAdapter(Service service, ISpeedTestCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    public void onResult(SpeedTestResult result) {
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        result.networkName = tm.getNetworkOperatorName();
        result.networkNameSim = tm.getSimOperatorName();
        try {
            result.networkType = NetworkTypeUtils.nameOf(tm.getNetworkType());
        } catch (SecurityException ignored) {
        }
        NetworkInfo network = ((ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        result.networkConnectionTypeInt = network == null ? -1 : network.getType();
        Location location = LocationMeasurement.getLastLocation();
        if (location != null) {
            result.latitude = location.getLatitude();
            result.longitude = location.getLongitude();
        }
        try {
            callback.onResult(result);
        } catch (RemoteException ignored) {
        }
    }

    public void onError(int errorCode) {
        try {
            callback.onError(errorCode);
        } catch (RemoteException ignored) {
        }
    }
}
