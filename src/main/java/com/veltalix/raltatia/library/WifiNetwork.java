package com.veltalix.raltatia.library;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

/**
 * A Wi-Fi network as scanned or connected: identity, signal, security and, once located, its
 * position.
 */
public class WifiNetwork {

    /** A position in millionths of a degree. */
    public static final class Position {
        public int latE6;
        public int lonE6;

        public Position(int latE6, int lonE6) {
            this.latE6 = latE6;
            this.lonE6 = lonE6;
        }
    }

    /** RSSI of a network that is out of range. */
    public static final int OUT_OF_RANGE = -999;

    public String bssid;
    public String ssid = "";
    /** Signal in dBm. */
    public int rssi = OUT_OF_RANGE;
    /** Signal level in dBm, as ScanResult gives it. */
    public int level;
    public String capabilities = "";
    public boolean connected;
    public boolean inRange;
    /** Link speed in Mbps while connected. */
    public int linkSpeed;
    /** IPv4 address as WifiInfo gives it, 0 when not connected. */
    public int ipAddress;
    /** The device's own Wi-Fi MAC address while connected. */
    public String macAddress = "";
    /** Where the network was located, or null. */
    public Position location;

    public WifiNetwork() {
    }

    static WifiNetwork from(ScanResult result) {
        WifiNetwork network = new WifiNetwork();
        network.bssid = result.BSSID;
        network.setSsid(result.SSID);
        network.capabilities = result.capabilities;
        network.setRssi(result.level);
        return network;
    }

    /** Takes the link state of the connected network. */
    void setConnection(WifiInfo info) {
        setCurrent(true);
        linkSpeed = info.getLinkSpeed();
        ipAddress = info.getIpAddress();
        macAddress = info.getMacAddress();
        setRssi(info.getRssi());
    }

    public String getBssid() {
        return bssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid == null ? "" : ssid.replace("\"", "");
    }

    public int getRssi() {
        return rssi;
    }

    void setRssi(int rssi) {
        this.rssi = rssi;
        inRange = rssi > OUT_OF_RANGE;
        level = rssi;
    }

    public void setCurrent(boolean current) {
        connected = current;
    }

    public boolean isSecured() {
        return capabilities != null && (capabilities.contains("WEP")
                || capabilities.contains("PSK") || capabilities.contains("EAP"));
    }

    public int getSignalBars() {
        return rssi > OUT_OF_RANGE ? WifiManager.calculateSignalLevel(rssi, 5) : 0;
    }

    public double getLatitude() {
        return location == null ? 0 : location.latE6 / 1E6;
    }

    public double getLongitude() {
        return location == null ? 0 : location.lonE6 / 1E6;
    }

    public String getIpAddress() {
        return formatIp(String.valueOf(ipAddress));
    }

    /** The key under which a drawing of the given signal is cached. */
    public static String keyFor(int signal) {
        return String.valueOf(signal);
    }

    /**
     * Dotted form of an IPv4 address stored as WifiInfo's int (lowest byte first); other text is
     * returned as it is.
     */
    public static String formatIp(String address) {
        int ip;
        try {
            ip = Integer.parseInt(address);
        } catch (Exception e) {
            return address;
        }
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff,
                ip >> 24 & 0xff);
    }
}
