package com.raltatia.datacollection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.core.MeasurementConfig;
import com.raltatia.datacollection.core.MeasurementRunner;
import com.raltatia.datacollection.core.MeasurementSettings;
import com.raltatia.datacollection.core.report.ManualReport;
import com.raltatia.datacollection.export.DataExporter;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.MeasurementType;
import com.raltatia.datacollection.measurements.base.CellMeasurement;
import com.raltatia.datacollection.measurements.base.CellScanMeasurement;
import com.raltatia.datacollection.upload.DataUploader;
import com.raltatia.datacollection.upload.UploadCounter;
import com.raltatia.sdk.current.common.network.NetworkTypeUtils$GenerationSimple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MeasurementDatabaseTest extends SdkTest {

    private void measure(MeasurementTask task) {
        new MeasurementRunner(task).perform(new MeasurementConfig("test", MeasurementSettings.Mode.EMPTY, null, false));
    }

    /** Each measurement is a row of its kind's table; getCount counts them. */
    @Test
    public void measurementsLandInTheirTablesAndAreCounted() {
        measure(new CellMeasurement());
        measure(new CellMeasurement());
        measure(new CellScanMeasurement());
        assertEquals(2, MeasurementDatabase.getCount(MeasurementDatabase.Type.BACKGROUND));
        assertEquals(1, MeasurementDatabase.getCount(MeasurementType.CELL_SCAN));
        assertEquals(0, MeasurementDatabase.getCount(MeasurementType.MANUAL_REPORT));
    }

    private void composite(SQLiteDatabase db, long time, int networkType, int ssState, long rxCell) {
        ContentValues row = new ContentValues();
        row.put("TIME", time);
        row.put("NETWORK_TYPE_INT", networkType);
        row.put("SS_STATE", ssState);
        row.put("CALL_STATE", 0);
        row.put("DT_TOT_RX_BYTES_CELL", rxCell);
        db.insert("composite_measurements", null, row);
    }

    /**
     * Generation shares count samples, '?' out of service; data use is a bucket's counter rise. Both
     * stay the same once uploaded rows have left for the aggregate tables.
     */
    @Test
    public void sharesAndDataUseHoldAcrossTheUploadRollUp() throws Exception {
        SQLiteDatabase db = MeasurementDatabase.getInstance().getDatabase();
        long hour = System.currentTimeMillis() / 3600000 * 3600000;
        composite(db, hour + 1, 13, 0, 1000);
        composite(db, hour + 2, 13, 0, 1200);
        composite(db, hour + 3, 13, 0, 1500);
        composite(db, hour + 4, 3, 0, 1500);
        composite(db, hour + 5, 0, 1, 1500);
        assertStatistics();

        BackendServer server = BackendServer.start(0).useAsProxy();
        try {
            connect(ConnectivityManager.TYPE_WIFI);
            assertEquals(5, DataUploader.getInstance().upload(false));
            assertEquals(5, server.store().rows("composite_measurements").size());
        } finally {
            server.stop();
            System.clearProperty("http.proxyHost");
        }
        assertEquals(0, MeasurementDatabase.getCount(MeasurementDatabase.Type.BACKGROUND));
        assertEquals(5, UploadCounter.getUploadedCount(MeasurementDatabase.Type.BACKGROUND));
        assertStatistics();
    }

    private void assertStatistics() {
        MeasurementDatabase.NetworkGenerationShare share = new MeasurementDatabase.NetworkGenerationShare(MeasurementDatabase.Timeframe.ALL_TIME);
        assertEquals(0.6f, share.getGenerationShare(NetworkTypeUtils$GenerationSimple.FOUR_G), 1e-6);
        assertEquals(0.2f, share.getGenerationShare(NetworkTypeUtils$GenerationSimple.THREE_G), 1e-6);
        assertEquals(0.2f, share.getGenerationShare(NetworkTypeUtils$GenerationSimple.UNKNOWN), 1e-6);
        assertEquals(0f, share.getGenerationShare(NetworkTypeUtils$GenerationSimple.TWO_G), 1e-6);
        MeasurementDatabase.AggregateDataUsage use = new MeasurementDatabase.AggregateDataUsage(MeasurementDatabase.Timeframe.HOUR);
        assertEquals(500, use.getUsage(MeasurementDatabase.AggregateDataUsage.Direction.DOWNLOAD, 0));
        assertEquals(0, use.getUsage(MeasurementDatabase.AggregateDataUsage.Direction.UPLOAD, 1));
    }

    private void upload(int rows) throws Exception {
        BackendServer server = BackendServer.start(0).useAsProxy();
        try {
            connect(ConnectivityManager.TYPE_WIFI);
            assertEquals(rows, DataUploader.getInstance().upload(false));
        } finally {
            server.stop();
            System.clearProperty("http.proxyHost");
        }
    }

    /** Traffic after an upload adds to the hour and day the upload rolled up. */
    @Test
    public void dataUseAfterAnUploadAddsToTheRolledUpBucket() throws Exception {
        SQLiteDatabase db = MeasurementDatabase.getInstance().getDatabase();
        long hour = System.currentTimeMillis() / 3600000 * 3600000;
        composite(db, hour + 1, 13, 0, 0);
        composite(db, hour + 2, 13, 0, 15000);
        upload(2);
        composite(db, hour + 3, 13, 0, 31000);
        assertEquals(31000, new MeasurementDatabase.AggregateDataUsage(MeasurementDatabase.Timeframe.HOUR)
                .getUsage(MeasurementDatabase.AggregateDataUsage.Direction.DOWNLOAD, 0));
        upload(1);
        assertEquals(31000, new MeasurementDatabase.AggregateDataUsage(MeasurementDatabase.Timeframe.DAY)
                .getUsage(MeasurementDatabase.AggregateDataUsage.Direction.DOWNLOAD, 0));
    }

    /** A scan stores the LTE neighbour with its values, as the GSM neighbour. */
    @Test
    public void scanStoresLteNeighbours() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        CellInfo serving = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90).build()).build();
        CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(false)
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-101).build()).build();
        shadowOf(tm).setAllCellInfo(Arrays.asList(serving, CellInfoGsmBuilder.newBuilder().setRegistered(false).build(), lte));
        measure(new CellScanMeasurement());
        try (Cursor c = MeasurementDatabase.getInstance().getDatabase().rawQuery("select CN_TYPE, CN_LTE_DBM from cell_scan order by _id", null)) {
            assertEquals(3, c.getCount());
            c.moveToLast();
            assertEquals("LTE", c.getString(0));
            assertEquals(-101, c.getInt(1));
        }
    }

    /** With no cell list, the signal strength the phone reports is the measurement's DBM. */
    @Test
    public void dbmComesFromTheSignalStrengthWithoutACellList() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setAllCellInfo(null);
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-93).build())).build());
        measure(new CellMeasurement());
        assertEquals("-93", DatabaseUtils.stringForQuery(MeasurementDatabase.getInstance().getDatabase(),
                "select DBM from composite_measurements", null));
    }

    /** A report whose details hold a line break stays one CSV record. */
    @Test
    public void exportQuotesLineBreaks() throws Exception {
        ManualReport report = new ManualReport();
        report.setDetailText("no signal\nin the basement");
        measure(report);
        measure(new ManualReport());
        assertTrue(DataExporter.export(app));
        File[] csv = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .listFiles((dir, name) -> name.startsWith("measurements_manual_report"));
        String text = new String(Files.readAllBytes(csv[0].toPath()));
        assertTrue(text, text.contains(",\"no signal\nin the basement\","));
    }
}
