package sdk.core.collection.ipc.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltatia.datacollection.AppGlobals;
import com.raltatia.datacollection.info.CellSnapshot;
import com.raltatia.datacollection.measurements.base.CellMeasurement;
import com.raltatia.datacollection.measurements.base.TimeFixedLocation;

import java.util.Map;

import sdk.core.collection.tasks.measurements.NetworkDetailsMeasurement;
import sdk.core.collection.tasks.measurements.TelephonyMeasurement;
import sdk.core.collection.tasks.measurements.WifiMeasurement;

/**
 * A UI measurement (the core measurement's snapshot) by the parts the UI fields are read from,
 * with the connection the device has as it is made.
 */
public class CoreData {

    public static final class WifiData {
        private final Map<WifiMeasurement.Field, Object> values;

        WifiData(Map<WifiMeasurement.Field, Object> values) {
            this.values = values;
        }

        public Object getValue(WifiMeasurement.Field field) {
            return values.get(field);
        }
    }

    public static final class TelephonyData {
        private final CellSnapshot snapshot;

        TelephonyData(CellSnapshot snapshot) {
            this.snapshot = snapshot;
        }

        public Object getTelephonyValue(TelephonyMeasurement.Field field) {
            return snapshot.values.get(field.column);
        }
    }

    public static final class NetworkData {
        private final CellSnapshot snapshot;

        NetworkData(CellSnapshot snapshot) {
            this.snapshot = snapshot;
        }

        /** Null for a field the core measurement does not take. */
        public Object getValue(NetworkDetailsMeasurement.Field field) {
            return field.column == null ? null : snapshot.values.get(field.column);
        }
    }

    public static final class TimestampData {
        public final long time;

        TimestampData(long time) {
            this.time = time;
        }
    }

    /** ConnectivityManager's type of the active network (-1 for none); wifiConnected is null when unknown. */
    public static final class ConnectionData {
        public final int connectionType;
        public final Boolean wifiConnected;

        ConnectionData(int connectionType, Boolean wifiConnected) {
            this.connectionType = connectionType;
            this.wifiConnected = wifiConnected;
        }
    }

    public static final class LocationData {
        private final TimeFixedLocation location;

        LocationData(TimeFixedLocation location) {
            this.location = location;
        }

        public TimeFixedLocation getLocation() {
            return location;
        }
    }

    public final CellSnapshot snapshot;
    public final WifiData wifiData;
    public final NetworkData networkData;
    public final TelephonyData telephonyData;
    public final TimestampData timestampData;
    public final ConnectionData connectionData;
    public final LocationData locationData;

    public CoreData(CellSnapshot snapshot) {
        this.snapshot = snapshot;
        wifiData = new WifiData(snapshot.wifi);
        networkData = new NetworkData(snapshot);
        telephonyData = new TelephonyData(snapshot);
        Object time = snapshot.values.get(CellMeasurement.Field.TIME);
        timestampData = new TimestampData(time == null ? 0 : (Long) time);
        Object lat = snapshot.values.get(CellMeasurement.Field.LATITUDE), lng = snapshot.values.get(CellMeasurement.Field.LONGITUDE);
        locationData = new LocationData(lat == null || lng == null ? null
                : new TimeFixedLocation((Double) lat, (Double) lng, timestampData.time));
        NetworkInfo network = AppGlobals.appContext == null ? null
                : ((ConnectivityManager) AppGlobals.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        connectionData = new ConnectionData(connected ? network.getType() : -1,
                AppGlobals.appContext == null ? null : connected && network.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public String getWifiValue(WifiMeasurement.Field field) {
        Object value = wifiData.getValue(field);
        return value == null ? null : value.toString();
    }

    public String getNetworkValue(NetworkDetailsMeasurement.Field field) {
        Object value = networkData.getValue(field);
        return value == null ? null : value.toString();
    }
}
