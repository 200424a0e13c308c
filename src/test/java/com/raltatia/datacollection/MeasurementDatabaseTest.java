package com.raltatia.datacollection;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.raltatia.datacollection.core.MeasurementConfig;
import com.raltatia.datacollection.core.MeasurementRunner;
import com.raltatia.datacollection.core.MeasurementSettings;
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
}
