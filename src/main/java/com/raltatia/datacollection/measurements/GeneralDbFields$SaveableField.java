/*
 * Supplies two shared columns, a string and a boolean, that MeasurementDatabase adds to four of
 * its tables; each reports its enum name, Java type and the schema version that introduced it.
 */
package com.raltatia.datacollection.measurements;

import sdk.core.common.data.storage.schema.DatabaseField;

public enum GeneralDbFields$SaveableField implements DatabaseField {
    NAME(3000000, String.class),
    SESSION_INTERRUPTED(3000000, Boolean.class);

    public final Class type;
    public final int version;

    /**
     * Takes the version before the type, the reverse of the order the fields are declared in.
     */
    private GeneralDbFields$SaveableField(int version, Class type) {
        this.type = type;
        this.version = version;
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public Class getType() {
        return type;
    }

    @Override
    public int getVersionAdded() {
        return version;
    }
}
