package com.raltatia.datacollection.measurements.aggregatedata;

import sdk.collection.core.common.device.model.DbField;

/**
 * Columns of network_type_hour and network_type_day: samples counted per time bucket and network.
 */
public enum AggregateNetworkDatabaseDefinition$SaveableField implements DbField {
    TIME(Long.class),
    NETWORK_TYPE(String.class),
    NETWORK_TYPE_INT(Integer.class),
    SS_STATE(Integer.class),
    SS_ROAMING(Boolean.class),
    SAMPLES(Long.class);

    public final Class type;

    AggregateNetworkDatabaseDefinition$SaveableField(Class type) {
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
