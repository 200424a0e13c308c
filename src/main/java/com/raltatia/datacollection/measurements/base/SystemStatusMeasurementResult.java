/*
 * Carries app and device power-state flags and writes them as one row. Code outside this class
 * fills the five public boxed fields. fillContentValues maps each SaveableField ordinal to one of
 * those fields, so a field that was never set is written as null.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.sdk.current.common.schedules.ScheduleManagerEvents;

import sdk.collection.core.common.device.measurement.result.MeasurementResult;
import sdk.collection.core.common.device.model.DbField;
import sdk.support.android.common.data.values.ContentValuesUtils;

import java.io.Serializable;

public class SystemStatusMeasurementResult implements MeasurementResult, Serializable {

    public enum SaveableField implements DbField {
        FOREGROUND_APP_PROCESS(3035000, Boolean.class),
        IS_DEVICE_IDLE(3035000, Boolean.class),
        IS_POWER_SAVE_MODE(3035000, Boolean.class),
        IS_APP_INACTIVE(3050000, Boolean.class),
        APP_STANDBY_BUCKET(3036000, Integer.class);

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

    /**
     * Boxed so that a reading which was never taken stays null instead of false or 0.
     */
    public Boolean foregroundAppProcess;
    public Boolean isAppInactive;
    public Boolean isDeviceIdle;
    public Boolean isPowerSaveMode;
    public Integer appStandbyBucket;

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        for (SaveableField field : SaveableField.values()) {
            String fieldName = field.getName();
            int ordinal = field.ordinal();
            // The nested ternary maps ordinals 0 to 4 to foreground process, device idle, power
            // save, app inactive and standby bucket. That order differs from the field
            // declarations above, so the enum order must stay in step with this chain.
            ContentValuesUtils.putValue(contentValues, fieldName, ordinal != 0 ? ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? null : appStandbyBucket : isAppInactive : isPowerSaveMode : isDeviceIdle : foregroundAppProcess);
        }
        return contentValues;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvent() {
        // Returns null rather than ScheduleManagerEvents.EMPTY.
        return null;
    }
}
