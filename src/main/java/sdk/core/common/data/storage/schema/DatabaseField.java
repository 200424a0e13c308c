package sdk.core.common.data.storage.schema;

/**
 * One column of a measurement table: its name, its Java type (which gives the SQL type) and the
 * database version that added it.
 */
public interface DatabaseField {
    String getName();

    Class getType();

    int getVersionAdded();
}
