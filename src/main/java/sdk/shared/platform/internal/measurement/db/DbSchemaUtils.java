package sdk.shared.platform.internal.measurement.db;

import android.content.Context;

import com.raltatia.datacollection.measurements.GeneralDbFields$SaveableField;
import com.raltatia.datacollection.measurements.aggregatedata.AggregateDataUsageDbDef$SaveableField;
import com.raltatia.datacollection.measurements.base.CellMeasurement;

import java.util.ArrayList;
import java.util.List;

import sdk.core.collection.tasks.measurements.WifiMeasurement;
import sdk.core.common.data.storage.schema.DatabaseField;

/**
 * Column definitions of the measurement tables, and the statements that add the columns a newer
 * database version brings. composite_measurements holds CellMeasurement's fields, WifiMeasurement's,
 * then the general ones.
 */
public final class DbSchemaUtils {
    /** The context MeasurementDatabase opens its file with. */
    public static Context appContext;

    /** "NAME TYPE" for each field, joined with commas. */
    public static String getColumnDefinitions(DatabaseField[] fields) {
        StringBuilder sb = new StringBuilder();
        for (DatabaseField field : fields) {
            sb.append(sb.length() == 0 ? "" : ", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
        }
        return sb.toString();
    }

    public static String getCompositeColumnDefinitions() {
        return getColumnDefinitions(CellMeasurement.Field.values()) + ", " + getColumnDefinitions(WifiMeasurement.Field.values());
    }

    public static String getCompositeExtraColumnDefinitions() {
        return getColumnDefinitions(GeneralDbFields$SaveableField.values());
    }

    public static List<String> getCompositeUpgradeStatements(int newVersion, int oldVersion, String table) {
        List<String> statements = getUpgradeStatements(newVersion, oldVersion, table, CellMeasurement.Field.values());
        statements.addAll(getUpgradeStatements(newVersion, oldVersion, table, WifiMeasurement.Field.values()));
        return statements;
    }

    public static List<String> getCompositeExtraUpgradeStatements(int newVersion, int oldVersion, String table) {
        return getUpgradeStatements(newVersion, oldVersion, table, GeneralDbFields$SaveableField.values());
    }

    public static List<String> getDataUseUpgradeStatements(int newVersion, int oldVersion, String table) {
        return getUpgradeStatements(newVersion, oldVersion, table, AggregateDataUsageDbDef$SaveableField.values());
    }

    /** One "alter table" for each field added after oldVersion, up to newVersion. */
    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String table, DatabaseField[] fields) {
        List<String> statements = new ArrayList<>();
        for (DatabaseField field : fields) {
            if (field.getVersionAdded() > oldVersion && field.getVersionAdded() <= newVersion) {
                statements.add("alter table " + table + " add column " + field.getName() + " " + sqlType(field.getType()));
            }
        }
        return statements;
    }

    static String sqlType(Class type) {
        if (type == Double.class || type == Float.class) return "REAL";
        if (type == String.class) return "TEXT";
        return "INTEGER";
    }
}
