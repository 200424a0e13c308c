package com.raltatia.datacollection.configsource;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.AppGlobals;
import com.raltatia.datacollection.measurements.base.LocationMeasurement;
import com.raltatia.datacollection.upload.DataUploader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What the configuration server is told of the device: its network (the SIM's while it is on
 * none), its SIM's network, its id and model, and where it is.
 */
public final class ConfigRequest {
    public final Map<String, String> params = new LinkedHashMap<>();

    public ConfigRequest() {
        TelephonyManager tm = (TelephonyManager) AppGlobals.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String networkSimId = tm.getSimOperator() == null ? "" : tm.getSimOperator();
        String networkId = tm.getNetworkOperator() == null || tm.getNetworkOperator().isEmpty() ? networkSimId : tm.getNetworkOperator();
        params.put("networkId", networkId);
        params.put("networkSimId", networkSimId);
        params.put("device_id", DataUploader.deviceId());
        params.put("model", Build.MODEL);
        Location location = LocationMeasurement.getLastLocation();
        if (location != null) {
            // At most four decimals: 51.507351 gives 51.5074.
            DecimalFormat format = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
            params.put("lat", format.format(location.getLatitude()));
            params.put("lng", format.format(location.getLongitude()));
        }
    }
}
