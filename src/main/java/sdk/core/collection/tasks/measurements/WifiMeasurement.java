package sdk.core.collection.tasks.measurements;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.Map;

import sdk.collection.core.common.device.model.DbField;

/**
 * The Wi-Fi network the device is connected to: its name, access point, address, security and
 * signal. Its fields are columns of composite_measurements beside CellMeasurement's.
 */
public final class WifiMeasurement {

    public enum Field implements DbField {
        WF_SSID(String.class),
        WF_BSSID(String.class),
        WF_IP(Integer.class),
        WF_MAC_ADDRESS(String.class),
        WF_CAPABILITIES(String.class),
        WF_RSSI(Integer.class);

        public final Class type;

        Field(Class type) {
            this.type = type;
        }

        @Override public String getName() {
            return name();
        }

        @Override public Class getType() {
            return type;
        }

        @Override public int getVersionAdded() {
            return 3000000;
        }
    }

    private WifiMeasurement() {
    }

    /** Puts the connected network's fields; nothing when there is none or no permission to read it. */
    public static void read(Context context, Map<Field, Object> values) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            WifiInfo info = wm.getConnectionInfo();
            if (info == null || info.getBSSID() == null) {
                return;
            }
            String ssid = info.getSSID();
            // The platform quotes a name it could read as text: "home" for home.
            values.put(Field.WF_SSID, ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")
                    ? ssid.substring(1, ssid.length() - 1) : ssid);
            values.put(Field.WF_BSSID, info.getBSSID());
            values.put(Field.WF_IP, info.getIpAddress());
            values.put(Field.WF_MAC_ADDRESS, info.getMacAddress());
            values.put(Field.WF_RSSI, info.getRssi());
            List<ScanResult> scan = wm.getScanResults();
            for (int i = 0; scan != null && i < scan.size(); i++) {
                if (info.getBSSID().equalsIgnoreCase(scan.get(i).BSSID)) {
                    values.put(Field.WF_CAPABILITIES, scan.get(i).capabilities);
                }
            }
        } catch (SecurityException ignored) {
        }
    }
}
