package com.raltatia.datacollection.core.report;

import android.content.ContentValues;
import android.content.Context;

import com.raltatia.datacollection.measurements.MeasurementResult;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.MeasurementType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import sdk.collection.core.common.device.model.DbField;
import sdk.support.android.common.data.values.ContentValuesUtils;

/**
 * A problem report the user files: what went wrong, where, and how bad. It is its own result, one
 * manual_report row, stamped with the time it is taken.
 */
public class ManualReport extends MeasurementResult implements MeasurementTask {

    public enum Field implements DbField {
        TIME(Long.class),
        TYPE(String.class),
        TYPE_INDEX(Integer.class),
        PROBLEM(String.class),
        PROBLEM_INDEX(Integer.class),
        DETAIL_TEXT(String.class),
        QUALITY_TEXT(String.class),
        QUALITY_INDEX(Integer.class),
        LATITUDE(Double.class),
        LONGITUDE(Double.class),
        LOCATION_CHOSEN(Boolean.class),
        MORE_INFO_SHOWN(Boolean.class),
        MORE_INFO_SUBMITTED(Boolean.class);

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

    final Map<Field, Object> values = new EnumMap<>(Field.class);

    public void setType(String type) { values.put(Field.TYPE, type); }
    public void setTypeIndex(int index) { values.put(Field.TYPE_INDEX, index); }
    public void setProblem(String problem) { values.put(Field.PROBLEM, problem); }
    public void setProblemIndex(int index) { values.put(Field.PROBLEM_INDEX, index); }
    public void setDetailText(String text) { values.put(Field.DETAIL_TEXT, text); }
    public void setQualityText(String text) { values.put(Field.QUALITY_TEXT, text); }
    public void setQualityIndex(int index) { values.put(Field.QUALITY_INDEX, index); }
    public void setLatitude(double latitude) { values.put(Field.LATITUDE, latitude); }
    public void setLongitude(double longitude) { values.put(Field.LONGITUDE, longitude); }
    public void setLocationChosen(boolean chosen) { values.put(Field.LOCATION_CHOSEN, chosen); }
    public void setMoreInfoShown(boolean shown) { values.put(Field.MORE_INFO_SHOWN, shown); }
    public void setMoreInfoSubmitted(boolean submitted) { values.put(Field.MORE_INFO_SUBMITTED, submitted); }

    @Override public MeasurementType type() {
        return MeasurementType.MANUAL_REPORT;
    }

    @Override public List<ManualReport> take(Context context, String name) {
        this.name = name;
        values.put(Field.TIME, System.currentTimeMillis());
        return Collections.singletonList(this);
    }

    @Override public ContentValues fillContentValues(ContentValues contentValues) {
        for (Field field : Field.values()) {
            ContentValuesUtils.putValue(contentValues, field.name(), values.get(field));
        }
        contentValues.put("NAME", name);
        return contentValues;
    }
}
