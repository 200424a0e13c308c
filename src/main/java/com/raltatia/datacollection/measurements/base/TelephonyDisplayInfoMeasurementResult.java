/*
 * Defines three display network-type columns and writes each of them as null. No instance state is
 * kept, and nothing in this class assigns the static instance field, which starts as null.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.sdk.current.common.schedules.ScheduleManagerEvents;

import sdk.collection.core.common.device.measurement.result.MeasurementResult;
import sdk.collection.core.common.device.model.DbField;
import sdk.support.android.common.data.values.ContentValuesUtils;

import java.sql.Time;

public class TelephonyDisplayInfoMeasurementResult implements MeasurementResult {

    public enum SaveableField implements DbField {
        DISPLAY_NETWORK_TYPE_INT(3065000, Integer.class),
        DISPLAY_OVERRIDE_NETWORK_TYPE_INT(3065000, Integer.class),
        /**
         * Its value class is java.sql.Time, and its version-added value is later than that of the
         * two network-type columns.
         */
        DISPLAY_NETWORK_TYPE_UPDATE_TIME(3068000, Time.class);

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

    public static TelephonyDisplayInfoMeasurementResult instance = null;

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        for (SaveableField field : SaveableField.values()) {
            // Every column gets null on every call, and the loop keeps the row's column set
            // complete.
            ContentValuesUtils.putValue(contentValues, field.getName(), null);
        }
        return contentValues;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvent() {
        return ScheduleManagerEvents.EMPTY;
    }
}
