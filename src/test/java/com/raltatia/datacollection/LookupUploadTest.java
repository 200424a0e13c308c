package com.raltatia.datacollection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.core.MeasurementConfig;
import com.raltatia.datacollection.core.MeasurementRunner;
import com.raltatia.datacollection.core.MeasurementSettings;
import com.raltatia.datacollection.measurements.base.CellMeasurement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import backend.BackendServer;

/** The core measurement's serving cell and Wi-Fi network, uploaded, answer the server's tower and Wi-Fi look-ups. */
@RunWith(RobolectricTestRunner.class)
public class LookupUploadTest extends SdkTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0).useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void uploadedCellAndWifiAreFoundByTheLookUps() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setTac(4711).setCi(123456).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90).build()).build()));
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Cafe");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-60);
        shadowOf(wm).setConnectionInfo(info);
        shadowOf(wm).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -60, 2412)));
        connect(ConnectivityManager.TYPE_WIFI);

        new MeasurementRunner(new CellMeasurement()).perform(new MeasurementConfig("background_collection", MeasurementSettings.Mode.EMPTY, null, true));
        flushUploads();

        String towers = get("http://app.coverage.example/app/getTowersByGeo.php?n=53&e=14&s=52&w=13");
        assertTrue(towers, towers.contains("netid=\"310260\"") && towers.contains("lac=\"4711\"") && towers.contains("cid=\"123456\""));
        assertTrue(towers, towers.contains("lat=\"52.5\"") && towers.contains("dbm=\"-90\""));
        String wifis = get("http://coverage.example/app/getWifiTopNetworks.php?n=53&e=14&s=52&w=13");
        assertTrue(wifis, wifis.contains("bssid=\"00:11:22:33:44:55\"") && wifis.contains("ssid=\"Cafe\"") && wifis.contains("dbm=\"-60\""));
        assertEquals("[WPA2-PSK-CCMP][ESS]", server.store().rows("composite_measurements").get(0).get("WF_CAPABILITIES"));
        assertFalse(get("http://coverage.example/app/getWifiTopNetworks.php?n=10&e=10&s=9&w=9").contains("<wifi "));
    }
}
