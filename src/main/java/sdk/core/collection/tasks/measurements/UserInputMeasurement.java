package sdk.core.collection.tasks.measurements;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;

import com.raltatia.datacollection.measurements.MeasurementResult;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.MeasurementType;
import com.raltatia.datacollection.measurements.base.LocationMeasurement;

import java.util.Collections;
import java.util.List;

import sdk.collection.core.common.device.model.DbField;
import sdk.support.android.common.data.values.ContentValuesUtils;

/**
 * What the user reports through SurveyService: a survey answer (category, text, the pin set on a
 * map, the user's time, the metrics asked about) or where a speed test was taken. It is its own
 * result, one user_input row, stamped with the time and last location it is taken at.
 */
public class UserInputMeasurement extends MeasurementResult implements MeasurementTask {

    /** Where the user says a test was taken; an unknown value is UNKNOWN. */
    public enum ReportType {
        UNKNOWN, INDOOR, OUTDOOR, IN_VEHICLE;

        public static ReportType from(int value) {
            return value >= 0 && value < values().length ? values()[value] : UNKNOWN;
        }
    }

    public enum Field implements DbField {
        TIME(Long.class),
        CATEGORY(String.class),
        EXTRA_TEXT(String.class),
        MAP_PIN(String.class),
        USER_TIMESTAMP(String.class),
        METRICS_IDS(Integer.class),
        REPORT_TYPE(String.class),
        LATITUDE(Double.class),
        LONGITUDE(Double.class);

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
            return 3079000;
        }
    }

    public String category;
    public String extraText;
    public String mapPin;
    public String timestamp;
    public int metricsIds;
    public ReportType reportType;
    long time;
    Location location;

    @Override public MeasurementType type() {
        return MeasurementType.USER_INPUT;
    }

    @Override public List<UserInputMeasurement> take(Context context, String name) {
        this.name = name;
        time = System.currentTimeMillis();
        location = LocationMeasurement.getLastLocation();
        return Collections.singletonList(this);
    }

    @Override public ContentValues fillContentValues(ContentValues contentValues) {
        Object[] values = {time, category, extraText, mapPin, timestamp, metricsIds, reportType,
                location == null ? null : location.getLatitude(), location == null ? null : location.getLongitude()};
        for (Field field : Field.values()) {
            ContentValuesUtils.putValue(contentValues, field.name(), values[field.ordinal()]);
        }
        contentValues.put("NAME", name);
        return contentValues;
    }
}
