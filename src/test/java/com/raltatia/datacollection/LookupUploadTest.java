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

import java.util.Collections;
import java.util.Map;

import backend.BackendServer;

/** The core measurement uploads the serving cell and the connected Wi-Fi network, which the map's tower and Wi-Fi look-ups read. */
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

    @Test
    public void uploadCarriesTheServingCellAndWifi() throws Exception {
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

        Map<String, String> row = server.store().rows("composite_measurements").get(0);
        String[] columns = {"MCC_MNC", "LAC", "CID", "DBM", "LATITUDE", "WF_BSSID", "WF_SSID", "WF_RSSI", "WF_CAPABILITIES"};
        String[] uploaded = new String[columns.length];
        for (int i = 0; i < columns.length; i++) uploaded[i] = row.get(columns[i]);
        assertArrayEquals(new String[] {"310260", "4711", "123456", "-90", "52.5", "00:11:22:33:44:55", "Cafe", "-60", "[WPA2-PSK-CCMP][ESS]"}, uploaded);
    }
}
