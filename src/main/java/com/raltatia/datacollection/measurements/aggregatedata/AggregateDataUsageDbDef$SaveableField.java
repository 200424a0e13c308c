package com.raltatia.datacollection.measurements.aggregatedata;

import sdk.collection.core.common.device.model.DbField;

/**
 * Columns of data_use_hour and data_use_day: per time bucket, connection (0 cell, 1 wifi) and
 * direction, the byte counters' lowest and highest value and the bytes used.
 */
public enum AggregateDataUsageDbDef$SaveableField implements DbField {
    TIME(Long.class),
    NETWORK_CONNECTION_TYPE(Integer.class),
    DIRECTION(String.class),
    MIN(Long.class),
    MAX(Long.class),
    TOTAL(Long.class);

    public final Class type;

    AggregateDataUsageDbDef$SaveableField(Class type) {
        this.type = type;
    }

    @Override public String getName() {
        return name();
    }

    @Override public Class getType() {
        return type;
    }

    @Override public int getVersionAdded() {
        return 3000000;
    }
}
