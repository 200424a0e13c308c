package common.network.stats.hours.best;

import android.content.Context;
import android.database.Cursor;

import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.util.DataCollectionInitializer;

import java.util.TimeZone;

/**
 * The hour of the day (0 to 23, local time) with the best signal: the registered cell's average
 * dBm in the SDK's stored cell scans, hour by hour, as the Stats tab's hour bars take it. -1 when
 * no scan is stored.
 */
public final class HourEstimator {

    public static int getBestHour(Context context) {
        DataCollectionInitializer.initialize(context);
        long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        Cursor c = MeasurementDatabase.getInstance().getDatabase().rawQuery(
                "select ((TIME + cast(? as integer)) / 3600000) % 24, avg(dbm) from"
                        + " (select TIME, coalesce(CN_LTE_DBM, CN_WCDMA_DBM, CN_GSM_DBM, CN_CDMA_DBM) as dbm"
                        + " from cell_scan where CN_REGISTERED = 1)"
                        + " where dbm is not null group by 1 order by 2 desc limit 1",
                new String[] { String.valueOf(offset) });
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }
}
