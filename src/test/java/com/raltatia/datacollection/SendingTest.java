package com.raltatia.datacollection;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.net.ConnectivityManager;

import com.raltatia.datacollection.config.UploadConfig;
import com.raltatia.datacollection.core.MeasurementConfig;
import com.raltatia.datacollection.core.MeasurementRunner;
import com.raltatia.datacollection.core.MeasurementSettings;
import com.raltatia.datacollection.core.report.ManualReport;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementType;
import com.raltatia.datacollection.sending.SendingSettings;
import com.raltatia.datacollection.upload.DataUploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SendingTest extends SdkTest {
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

    /** As Tab_Report submits it. */
    private void report(String problem) throws InterruptedException {
        ManualReport report = new ManualReport();
        report.setType("data");
        report.setProblem(problem);
        report.setLatitude(52.5);
        report.setLongitude(13.4);
        new MeasurementRunner(report).perform(new MeasurementConfig("manual", MeasurementSettings.Mode.EMPTY, null, true));
        flushUploads();
    }

    private List<Map<String, String>> received() {
        return server.store().rows("manual_report");
    }

    /** On a mobile connection: Wi-Fi only keeps the report, Wi-Fi prioritized and 3G allowed send it; Wi-Fi sends always. */
    @Test
    public void manualReportIsSentWhenTheSendingModeAllows() throws Exception {
        connect(ConnectivityManager.TYPE_MOBILE);
        SendingSettings.SendingController.setMode(SendingSettings.SendingMode.WIFI_ONLY);
        report("slow_data");
        assertEquals(0, received().size());
        assertEquals(1, MeasurementDatabase.getCount(MeasurementType.MANUAL_REPORT));

        UploadConfig.Manager.getInstance().setSendingMode(2);
        report("no_data");
        assertEquals(2, received().size());
        assertEquals("slow_data", received().get(0).get("PROBLEM"));
        assertEquals("manual", received().get(1).get("NAME"));
        assertEquals("52.5", received().get(1).get("LATITUDE"));
        assertEquals(0, MeasurementDatabase.getCount(MeasurementType.MANUAL_REPORT));

        UploadConfig.Manager.getInstance().setSendingMode(1);
        report("dropped");
        assertEquals(3, received().size());

        SendingSettings.SendingController.setMode(SendingSettings.SendingMode.WIFI_ONLY);
        connect(ConnectivityManager.TYPE_WIFI);
        report("hot");
        assertEquals(4, received().size());
        assertNotNull(received().get(0).get("DEVICE_ID"));
        assertEquals(received().get(0).get("DEVICE_ID"), received().get(3).get("DEVICE_ID"));
    }

    /** Wi-Fi prioritized: routine data waits for Wi-Fi on a mobile connection, until it is a week old. */
    @Test
    public void routineDataWaitsForWifiUntilItIsAWeekOld() throws Exception {
        connect(ConnectivityManager.TYPE_MOBILE);
        SendingSettings.SendingController.setMode(SendingSettings.SendingMode.WIFI_PRIORITIZED);
        ContentValues row = new ContentValues();
        row.put("TIME", System.currentTimeMillis() - 6 * 86400000L);
        MeasurementDatabase.getInstance().getDatabase().insert("composite_measurements", null, row);
        assertEquals(0, DataUploader.getInstance().upload(false));

        row.put("TIME", System.currentTimeMillis() - 8 * 86400000L);
        MeasurementDatabase.getInstance().getDatabase().insert("composite_measurements", null, row);
        assertEquals(2, DataUploader.getInstance().upload(false));
        assertEquals(2, server.store().rows("composite_measurements").size());
    }
}
