/*
 * Holds a step-detection duration and writes it as two columns. Whatever uses it as a
 * DurationListener stores the duration through setDuration, and fillContentValues then writes
 * STEP_OCC and STEP_DETECT_DUR by enum ordinal.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.sdk.current.common.schedules.ScheduleManagerEvents;

import sdk.collection.core.common.device.measurement.result.MeasurementResult;
import sdk.collection.core.common.device.model.DbField;
import sdk.collection.legacy.measurements.steps.DurationListener;
import sdk.support.android.common.data.values.ContentValuesUtils;

public class StepOccurredMeasurementResult implements MeasurementResult, DurationListener {
    public enum SaveableField implements DbField {
        STEP_OCC(3000000, Boolean.class),
        STEP_DETECT_DUR(3000000, Long.class);

        public final Class type;
        public final int version;

        SaveableField(int version, Class cls) {
            this.type = cls;
            this.version = version;
        }

        @Override
        public Class getType() {
            return this.type;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public int getVersionAdded() {
            return this.version;
        }
    }
    public static StepOccurredMeasurementResult instance;
    /**
     * Stays 0 until setDuration is called, and in that case 0 is written as the duration.
     */
    public long duration;

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        for (SaveableField field : SaveableField.values()) {
            String fieldName = field.getName();
            int ordinal = field.ordinal();
            // The value is chosen by ordinal. Ordinal 0 (STEP_OCC) always gets Boolean.FALSE,
            // ordinal 1 (STEP_DETECT_DUR) gets duration boxed as Long, and any later constant
            // would get null. Reordering the enum changes which column gets which value.
            ContentValuesUtils.putValue(contentValues, fieldName, ordinal != 0 ? ordinal != 1 ? null : Long.valueOf(duration) : Boolean.FALSE);
        }
        return contentValues;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvent() {
        return ScheduleManagerEvents.EMPTY;
    }

    @Override
    public void setDuration(long l) {
        duration = l;
    }
}
