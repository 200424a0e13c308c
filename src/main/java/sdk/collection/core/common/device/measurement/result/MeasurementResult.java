package sdk.collection.core.common.device.measurement.result;

import android.content.ContentValues;

import com.raltatia.sdk.current.common.schedules.ScheduleManagerEvents;

/**
 * A measurement taken: it writes itself as one table row.
 */
public interface MeasurementResult {
    ContentValues fillContentValues(ContentValues contentValues);

    ScheduleManagerEvents getScheduleEvent();
}
