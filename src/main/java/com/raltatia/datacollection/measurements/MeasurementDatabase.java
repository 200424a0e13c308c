/*
 * Owns one SQLite database of raw measurement tables and builds hourly and daily summaries from
 * it. getInstance lazily creates the helper and opens a writable database held in static fields;
 * the query classes, rebuildDataUsageTable's caller and deleteOldRows read that static field
 * directly, so getInstance must have run before they are used. The helper's onCreate lays out the
 * raw cell_scan and composite_measurements tables, paired hour and day aggregate tables, and
 * per-kind tables, while onUpgrade migrates them or drops and recreates them. The rebuild methods
 * fold composite_measurements rows into time buckets, and NetworkGenerationShare and
 * AggregateDataUsage read those buckets to report time share per network generation and bytes per
 * direction and link.
 */
package com.raltatia.datacollection.measurements;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.core.report.ManualReport;
import com.raltatia.datacollection.measurements.aggregatedata.AggregateDataUsageDbDef$SaveableField;
import com.raltatia.datacollection.measurements.aggregatedata.AggregateNetworkDatabaseDefinition$SaveableField;
import com.raltatia.datacollection.measurements.base.SingleCellScanMeasurementResult;
import com.raltatia.sdk.current.common.network.NetworkTypeUtils$GenerationSimple;

import sdk.core.app.persistence.sqlite.DatabaseProvider;
import sdk.core.collection.tasks.measurements.UserInputMeasurement;
import sdk.shared.platform.internal.measurement.db.DbSchemaUtils;
import videojob.VideoJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasurementDatabase implements DatabaseProvider {
    /**
     * Created lazily by getInstance; the helper and database below are static, so every instance
     * shares them and a second constructor call replaces dbHelper.
     */
    public static MeasurementDatabase instance;

    public static DatabaseHelper dbHelper;
    /**
     * Stays null until getInstance opens it; code that reads it directly before then gets null.
     */
    public static SQLiteDatabase database;

    /**
     * The helper is built from DbSchemaUtils.appContext; no file is opened until
     * getWritableDatabase is called.
     */
    public MeasurementDatabase() {
        dbHelper = new DatabaseHelper(DbSchemaUtils.appContext);
    }

    /**
     * Double-checked lazy setup: the outer test skips the lock once both fields are set, and the
     * two inner checks are separate, so if opening the database threw earlier, the next call keeps
     * the existing instance and only retries the open.
     */
    public static MeasurementDatabase getInstance() {
        if (instance == null || database == null) {
            synchronized (MeasurementDatabase.class) {
                if (instance == null) {
                    instance = new MeasurementDatabase();
                }

                if (database == null) {
                    database = dbHelper.getWritableDatabase();
                }
            }
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        // Returns the shared static handle, which is null until getInstance has opened it.
        return database;
    }

    /** The kinds of stored measurement under the names the app's screens use. */
    public interface Type {
        /**
         * An alias, so code using BACKGROUND reads and counts the same table as
         * MeasurementType.DEFAULT.
         */
        MeasurementType BACKGROUND = MeasurementType.DEFAULT;
    }

    /** The rows of a kind stored now (uploading removes them). */
    public static long getCount(MeasurementType type) {
        // Goes through getInstance so the database is opened on first use, then counts every row
        // of the type's table with no filter.
        return DatabaseUtils.queryNumEntries(getInstance().getDatabase(), type.tableName);
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // The file is named measurements; the version passed here reaches onUpgrade and
            // onDowngrade as newVersion and is handed on to the DbSchemaUtils statement builders.
            super(context, "measurements", null, 3079000);
        }

        /**
         * Runs statements in list order and stops at the first failure, letting SQLException reach
         * the caller; onUpgrade relies on this to switch to its drop-and-recreate branch.
         */
        public final void executeAll(SQLiteDatabase db, List<String> sqlStatements) throws SQLException {
            for (String statement : sqlStatements) {
                db.execSQL(statement);
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Statements are gathered first and run one by one so a failing one is skipped without
            // stopping the rest, for example a table that still exists when onCreate is re-run
            // from onUpgrade.
            List<String> tableInsertions = new ArrayList<>();

            String instantTableName = "cell_scan";
            // cell_scan holds the shared NAME and SESSION_INTERRUPTED columns followed by the
            // single-cell scan columns, joined with a comma.
            String instantFieldsString = DbSchemaUtils.getColumnDefinitions(GeneralDbFields$SaveableField.values())
                    + ", " + DbSchemaUtils.getColumnDefinitions(SingleCellScanMeasurementResult.SaveableField.values());
            StringBuilder instantCreationStringBuilder = new StringBuilder();
            instantCreationStringBuilder.append("create table ");
            instantCreationStringBuilder.append(instantTableName);
            instantCreationStringBuilder.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            instantCreationStringBuilder.append(instantFieldsString);
            instantCreationStringBuilder.append(" )");
            tableInsertions.add(instantCreationStringBuilder.toString());

            String analyticsTableName = "composite_measurements";
            // composite_measurements gets the base and extra composite columns; its raw rows feed
            // both rebuild methods and NetworkGenerationShare.
            instantFieldsString = DbSchemaUtils.getCompositeColumnDefinitions() + "," + DbSchemaUtils.getCompositeExtraColumnDefinitions();
            instantCreationStringBuilder = new StringBuilder();
            instantCreationStringBuilder.append("create table ");
            instantCreationStringBuilder.append(analyticsTableName);
            instantCreationStringBuilder.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            instantCreationStringBuilder.append(instantFieldsString);
            instantCreationStringBuilder.append(" )");
            tableInsertions.add(instantCreationStringBuilder.toString());

            //aggregate tables
            String aggregateCreationString = " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + DbSchemaUtils.getColumnDefinitions(AggregateNetworkDatabaseDefinition$SaveableField.values()) + " )";
            // Each hour and day pair is built from one column list, so the two network_type tables
            // share a layout, as do the two data_use tables; the rebuild statements name columns
            // such as TIME, MIN, MAX, TOTAL and SAMPLES directly, so the field enums must define
            // them.
            tableInsertions.add("create table " + "network_type_hour" + aggregateCreationString);
            tableInsertions.add("create table " + "network_type_day" + aggregateCreationString);
            String aggregatedataUsageCreationString = " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + DbSchemaUtils.getColumnDefinitions(AggregateDataUsageDbDef$SaveableField.values()) + " )";
            tableInsertions.add("create table " + "data_use_hour" + aggregatedataUsageCreationString);
            tableInsertions.add("create table " + "data_use_day" + aggregatedataUsageCreationString);
            // manual_report, video_test and user_input list their own fields first and the shared
            // general fields after.
            tableInsertions.add("create table manual_report (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + DbSchemaUtils.getColumnDefinitions(ManualReport.Field.values()) + ", "
                    + DbSchemaUtils.getColumnDefinitions(GeneralDbFields$SaveableField.values()) + " )");
            tableInsertions.add("create table video_test (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + DbSchemaUtils.getColumnDefinitions(VideoJob.Field.values()) + ", "
                    + DbSchemaUtils.getColumnDefinitions(GeneralDbFields$SaveableField.values()) + " )");
            tableInsertions.add("create table user_input (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + DbSchemaUtils.getColumnDefinitions(UserInputMeasurement.Field.values()) + ", "
                    + DbSchemaUtils.getColumnDefinitions(GeneralDbFields$SaveableField.values()) + " )");

            for (String eachStatement : tableInsertions) {
                try {
                    db.execSQL(eachStatement);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Passes the versions unchanged, so oldVersion is greater than newVersion here; if the
            // generated statements throw, the drop-and-recreate branch in onUpgrade still leaves a
            // full schema.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String logMessage = "onUpgrade() called with: db = [" + db + "], oldVersion" +
                    " ";
            String logMessage2 = logMessage + "= [" + oldVersion + "]" + ", newVersion = [" + newVersion + "]";

            // Every DbSchemaUtils upgrade call here takes newVersion before oldVersion; the
            // composite base and extra statements are merged into one list so they run as one
            // group.
            List<String> sqlStatements = DbSchemaUtils.getCompositeUpgradeStatements(newVersion, oldVersion, "composite_measurements");
            sqlStatements.addAll(DbSchemaUtils.getCompositeExtraUpgradeStatements(newVersion, oldVersion, "composite_measurements"));

            try {
                // All six groups share one try, so the first SQLException skips the remaining
                // groups even if earlier groups have already altered their tables.
                executeAll(db, sqlStatements);
                executeAll(db, DbSchemaUtils.getUpgradeStatements(newVersion, oldVersion, "cell_scan", SingleCellScanMeasurementResult.SaveableField.values()));
                executeAll(db, DbSchemaUtils.getUpgradeStatements(newVersion, oldVersion, "network_type_hour", AggregateNetworkDatabaseDefinition$SaveableField.values()));
                executeAll(db, DbSchemaUtils.getUpgradeStatements(newVersion, oldVersion, "network_type_day", AggregateNetworkDatabaseDefinition$SaveableField.values()));
                executeAll(db, DbSchemaUtils.getDataUseUpgradeStatements(newVersion, oldVersion, "data_use_hour"));
                executeAll(db, DbSchemaUtils.getDataUseUpgradeStatements(newVersion, oldVersion, "data_use_day"));
            } catch (SQLException e) {

                // Drops the measurement and aggregate tables, including wifi_scan, which onCreate
                // no longer creates, then rebuilds the schema, losing their stored rows.
                // manual_report, video_test and user_input are not dropped, so their create
                // statements fail inside onCreate and are skipped, and their rows survive.
                for (String tableName : new String[]{"wifi_scan",
                        "cell_scan", "composite_measurements", "network_type_hour",
                        "network_type_day", "data_use_hour", "data_use_day"}) {
                    String dropTableSql = "drop table if exists " + tableName;
                    try {
                        db.execSQL(dropTableSql);
                    } catch (Exception e2) {
                    }
                }
                onCreate(db);

                // Returns early because wifi_scan was already dropped in the loop above.
                return;
            }

            try {
                // On a successful upgrade only wifi_scan is removed; any failure here is ignored.
                db.execSQL("drop table if exists wifi_scan");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Picks both the source table and the time filter: HOUR uses the hour tables, DAY and ALL_TIME
     * use the day tables, and the rebuild methods treat every value except HOUR as one-day
     * buckets.
     */
    public enum Timeframe {
        HOUR, DAY, ALL_TIME
    }

    /**
     * Runs its query once in the constructor and keeps the open cursor; getGenerationShare rescans
     * that cursor, so it must stay open between calls.
     */
    public static class NetworkGenerationShare {
        public final Cursor cursor;
        /**
         * Sum of total_time over all rows, '?' included; it is the denominator of every share.
         */
        public float totalTime;

        public NetworkGenerationShare(Timeframe timeFrame) {
            // HOUR keeps rows from the last 3,600,000 ms and DAY from the last 86,400,000 ms, both
            // of which fit in an int; ALL_TIME uses the always-true 1=1. The same filter applies
            // to composite_measurements.
            String timeConstraint = " 1=1 ";
            String tableName = "network_type_day";
            switch (timeFrame) {
                case HOUR:
                    timeConstraint = AggregateNetworkDatabaseDefinition$SaveableField.TIME + ">=" + (System.currentTimeMillis() - 3600 * 1000);
                    tableName = "network_type_hour";
                    break;
                case DAY:
                    timeConstraint = AggregateNetworkDatabaseDefinition$SaveableField.TIME + ">=" + (System.currentTimeMillis() - 86400 * 1000);
                    break;
                case ALL_TIME:
                    timeConstraint = " 1=1 ";
                    break;
            }
            // (CALL_STATE<1 or CALL_STATE is null) is for call
            String query = "select " +
                    "case " +
                    "when SS_STATE <> 0 then '?' " +
                    "when network_type_int in (1,2,7,11) then '2G' " +
                    "when network_type_int in (3,8,9,10,4,5,6,12,14, 15) then '3G' " +
                    "when network_type_int in (13) then '4G' " +
                    "else '?' " +
                    "end as generation," +
                    "1 as avg_rssi," +
                    "sum(samples) as total_time from " +
                    "(select SS_STATE,network_type_int, SAMPLES " +
                    " from " + tableName + " WHERE " + timeConstraint + " AND " + " ss_state not in (3, '') " +
                    " UNION ALL " +
                    " SELECT SS_STATE,network_type_int,COUNT(*) AS SAMPLES FROM " + "composite_measurements" + " WHERE " + timeConstraint + " AND " + " ss_state not in (3, '') " + " AND " + " network_type_int <> 18 " + " AND " + "(CALL_STATE<1 or CALL_STATE is null)" + " group by 1,2) " +
                    "GROUP BY 1,2";

            // Uses the static database directly, so getInstance must have opened it before this
            // constructor runs.
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    // Column 2 is total_time; rows 2G 10, 3G 30 and 4G 60 give totalTime 100.
                    totalTime += cursor.getLong(2);
                } while (cursor.moveToNext());
            }
        }

        /**
         * Scans for the row whose label matches the generation's ordinal: 0 is '?', 1 is 2G, 2 is
         * 3G, 3 is 4G. With the totals above, ordinal 3 returns 60 / 100 = 0.6; any other ordinal,
         * or a label with no row, returns 0.
         */
        public float getGenerationShare(NetworkTypeUtils$GenerationSimple generation) {
            if (cursor.moveToFirst()) {
                do {
                    switch (generation.ordinal()) {
                        case 0:
                            if (cursor.getString(0).equals("?")) {
                                return (float) cursor.getLong(2) / totalTime;
                            }
                            break;
                        case 1:
                            if (cursor.getString(0).equals("2G")) {
                                return (float) cursor.getLong(2) / totalTime;
                            }
                            break;
                        case 2:
                            if (cursor.getString(0).equals("3G")) {
                                return (float) cursor.getLong(2) / totalTime;
                            }
                            break;
                        case 3:
                            if (cursor.getString(0).equals("4G")) {
                                return (float) cursor.getLong(2) / totalTime;
                            }
                            break;
                    }
                } while (cursor.moveToNext());
            }

            return 0;
        }
    }

    /**
     * Works on a copy of the chosen data_use table: the constructor refreshes the copy from
     * composite_measurements and queries it, leaving the stored data_use table unchanged.
     */
    public static class AggregateDataUsage {
        public final Cursor cursor;

        public AggregateDataUsage(Timeframe timeFrame) {
            String timeConstraint = " 1=1 ";
            String tableName = "data_use_day";
            switch (timeFrame) {
                case HOUR:
                    timeConstraint = AggregateNetworkDatabaseDefinition$SaveableField.TIME + ">=" + (System.currentTimeMillis() - 3600 * 1000);
                    tableName = "data_use_hour";
                    break;
                case DAY:
                    timeConstraint = AggregateNetworkDatabaseDefinition$SaveableField.TIME + ">=" + (System.currentTimeMillis() - 86400 * 1000);
                    break;
                case ALL_TIME:
                    timeConstraint = " 1=1 ";
                    break;
            }

            // The copy, e.g. data_use_hour_tempview, is dropped and recreated on every
            // construction so earlier folds do not pile up, and it stays in the database
            // afterwards because the cursor reads from it.
            String tmpName = tableName + "_tempview";
            String dropTmp = String.format("drop table if exists %1$s%2$s", tableName, "_tempview");
            try {
                database.execSQL(dropTmp);
            } catch (Exception e) {
            }
            String createTmp = String.format("create table %1$s%2$s as select * from %1$s", tableName, "_tempview");
            try {
                database.execSQL(createTmp);
            } catch (Exception e) {
            }
            // The _id range 0 to Integer.MAX_VALUE takes in every composite_measurements row up to
            // that id.
            rebuildDataUsageTable(database, 0, Integer.MAX_VALUE, tmpName, timeFrame);
            // Keeps buckets with a positive TOTAL and sums them per connection type (0 cell, 1
            // wifi) and direction name; the time filter compares bucket start times.
            String query =
                    String.format("select  NETWORK_CONNECTION_TYPE, DIRECTION, sum(TOTAL) as TOTAL from %1$s where TOTAL>0 and %2$s group by 1,2", tmpName, timeConstraint);
            cursor = database.rawQuery(query, null);
        }


        /**
         * Linear scan of the cursor; e.g. getUsage(DOWNLOAD, 1) returns the summed wifi download
         * bytes, or 0 when no row matches.
         */
        public long getUsage(Direction direction, int cellOrWifi) {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(1).equals(direction.name()) && cursor.getInt(0) == cellOrWifi) {
                        return cursor.getLong(2);
                    }
                } while (cursor.moveToNext());
            }

            return 0;
        }

        public enum Direction {
            DOWNLOAD, UPLOAD
        }
    }

    /**
     * Recomputes per-bucket byte totals for tableName from its existing rows plus the minimum and
     * maximum cumulative counters of composite_measurements rows in the _id range; HOUR uses
     * one-hour buckets and every other timeframe uses one-day buckets.
     */
    public static void rebuildDataUsageTable(SQLiteDatabase database, int firstItemId, int lastItemId, String tableName, Timeframe timeFrame) {
        long interval;

        switch (timeFrame) {
            case HOUR:
                interval = 3600000;
                break;
            default:
                interval = 86400000;
                break;
        }

        // The staging table starts as a copy of the existing buckets, so their MIN and MAX join
        // the merge below.
        String tmpName = tableName + "_temp";
        String tmpSql = "drop table if exists " + tmpName + ";";
        try {
            database.execSQL(tmpSql);
        } catch (Exception e) {
        }
        tmpSql = "create table " + tmpName + " as " +
                "select _id, TIME, NETWORK_CONNECTION_TYPE, DIRECTION, MIN, MAX, TOTAL from " + tableName + ";";
        try {
            database.execSQL(tmpSql);
        } catch (Exception e) {
        }

        //associations
        Map<String, String> dirCodes = new HashMap<String, String>() {{
            put(AggregateDataUsage.Direction.UPLOAD.name(), "TX");
            put(AggregateDataUsage.Direction.DOWNLOAD.name(), "RX");
        }};
        Map<String, String> connCodes = new HashMap<String, String>() {{
            put("0", "CELL");
            put("1", "WIFI");
        }};

        // Four passes, one per direction and link: UPLOAD maps to TX, DOWNLOAD to RX, key 0 to
        // CELL and 1 to WIFI, so DOWNLOAD with 1 reads DT_TOT_RX_BYTES_WIFI and stores
        // NETWORK_CONNECTION_TYPE 1.
        for (String direction : dirCodes.keySet()) {
            for (String isWifi : connCodes.keySet()) {
                String dir = dirCodes.get(direction);
                String conn = connCodes.get(isWifi);

                // TIME is floored to its bucket start: with interval 3600000, TIME 7,250,000
                // becomes 3600000 * 2 = 7,200,000. Each bucket stores the lowest and highest
                // counter seen and a null TOTAL, which the final step fills; grouping by columns
                // 2, 3 and 4 means bucket, type and direction.
                String sql = "insert into " + tmpName + " "
                        + "select null, "
                        + " " + interval + "*(cast(TIME/" + interval + " as integer)), "
                        + " " + isWifi + " as NETWORK_CONNECTION_TYPE, "
                        + " \"" + direction + "\" as DIRECTION, "
                        + " min(DT_TOT_" + dir + "_BYTES_" + conn + "), "
                        + " max(DT_TOT_" + dir + "_BYTES_" + conn + "), "
                        + " null "
                        + "from " + "composite_measurements" + " "
                        + "where _id>=" + firstItemId + " and _id<="
                        + lastItemId + " group by 2,3,4;";

                try {
                    database.execSQL(sql);
                } catch (Exception e) {
                }
            }
        }

        //delete
        String sql = "delete from " + tableName + ";";
        // The old rows now exist only in the staging table, from which the insert below rebuilds
        // this one.
        try {
            database.execSQL(sql);
        } catch (Exception e) {
        }
        //final statement: the stored and new rows of a bucket are combined (lowest MIN, highest
        //MAX), and each bucket is joined with the previous one to compute its total
        String buckets = "(select TIME, NETWORK_CONNECTION_TYPE, DIRECTION, min(MIN) as MIN, max(MAX) as MAX from " + tmpName + " group by 1,2,3)";
        // For one link and direction, a previous bucket with MAX 500 and a current bucket with MIN
        // 520 and MAX 800 gives a stored MIN of 500 and TOTAL 800 - 500 = 300, so bytes counted
        // between buckets go to the later one. With no previous bucket, or a previous MAX above
        // the current MAX (a counter reset), TOTAL is 800 - 520 = 280.
        sql = "insert into " + tableName + " (_id, TIME, NETWORK_CONNECTION_TYPE, DIRECTION, MIN, MAX, TOTAL) "
                + "select null, bbb.TIME, bbb.NETWORK_CONNECTION_TYPE, bbb.DIRECTION, case when aaa.MAX is null then bbb.MIN else aaa.MAX end, bbb.MAX, "
                + "bbb.MAX - (case when (aaa.MAX is null or (aaa.MAX>bbb.MAX)) then bbb.MIN else aaa.MAX end) "
                + "from " + buckets + " bbb "
                + " left join "
                + " " + buckets + " aaa "
                + "on bbb.time = aaa.time+" + interval
                + " and bbb.DIRECTION = aaa.DIRECTION "
                + " and bbb.NETWORK_CONNECTION_TYPE = aaa.NETWORK_CONNECTION_TYPE "
                + " group by 2,3,4;";
        try {
            database.execSQL(sql);
        } catch (Exception e) {
        }

        // Has no IF EXISTS, so a missing staging table raises an exception that is ignored.
        tmpSql = "drop table " + tmpName + ";";
        try {
            database.execSQL(tmpSql);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the staging pattern of rebuildDataUsageTable for network-type buckets, working on the
     * database passed in rather than the static field: existing rows are copied,
     * composite_measurements rows in the _id range and outside calls are counted per bucket, type,
     * state and roaming flag, and the target is replaced with summed SAMPLES per group.
     */
    public final void rebuildNetworkTypeTable(SQLiteDatabase database, int firstRecordId, int lastRecordId, String tableName, Timeframe timeFrame) {

        long interval;
        switch (timeFrame) {
            case HOUR:
                interval = 3600000;
                break;
            default:
                interval = 86400000;
                break;
        }

        String tmpName = tableName + "_temp";
        String tmpSql = "drop table if exists " + tmpName + ";";
        try {
            database.execSQL(tmpSql);
        } catch (Exception e) {
        }
        tmpSql = "create table if not exists " + tmpName + " as "
                + "select _id, TIME, NETWORK_TYPE, NETWORK_TYPE_INT, SS_STATE, SS_ROAMING, SAMPLES from " + tableName + ";";
        try {
            database.execSQL(tmpSql);
        } catch (Exception e) {
        }

        // E.g. three rows on the same day with equal type, state and roaming add one staged row
        // with SAMPLES 3; if the table already held that group with 5, the final sum gives 8.
        String sql = "insert into " + tmpName + " "
                + "select null,"
                + interval + "*(cast(" + AggregateNetworkDatabaseDefinition$SaveableField.TIME + "/" + interval + " as integer)), "
                + AggregateNetworkDatabaseDefinition$SaveableField.NETWORK_TYPE + ", "
                + AggregateNetworkDatabaseDefinition$SaveableField.NETWORK_TYPE_INT + ", "
                + AggregateNetworkDatabaseDefinition$SaveableField.SS_STATE + ", "
                + AggregateNetworkDatabaseDefinition$SaveableField.SS_ROAMING + ", "
                + "count(*) "
                + "from " + "composite_measurements" + " "
                + "where _id>=" + firstRecordId + " and _id<="
                + lastRecordId
                // (CALL_STATE<1 or CALL_STATE is null) is for call
                + " and " + "(CALL_STATE<1 or CALL_STATE is null)"
                + " group by 2,3,4,5,6;";
        try {
            database.execSQL(sql);
        } catch (Exception e) {
        }

        // After this delete the old buckets exist only in the staging table, and the insert below
        // writes them back merged.
        sql = "delete from " + tableName + ";";
        try {
            database.execSQL(sql);
        } catch (Exception e) {
        }

        sql = "insert into " + tableName + " "
                + "(_id, TIME,NETWORK_TYPE,NETWORK_TYPE_INT,SS_STATE,SS_ROAMING,SAMPLES) "
                + " select null,"
                + AggregateNetworkDatabaseDefinition$SaveableField.TIME + ", "
                + AggregateNetworkDatabaseDefinition$SaveableField.NETWORK_TYPE + ", "
                + AggregateNetworkDatabaseDefinition$SaveableField.NETWORK_TYPE_INT + ", "
                + AggregateNetworkDatabaseDefinition$SaveableField.SS_STATE + ", "
                + AggregateNetworkDatabaseDefinition$SaveableField.SS_ROAMING + ", "
                + "sum(" + AggregateNetworkDatabaseDefinition$SaveableField.SAMPLES + ") "
                + "from " + tmpName + " "
                + "group by 2,3,4,5,6;";
        try {
            database.execSQL(sql);
        } catch (Exception e) {
        }

        tmpSql = "drop table " + tmpName + ";";
        try {
            database.execSQL(tmpSql);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes rows of the named table whose TIME is older than a cutoff: interval 86400000 keeps
     * 31 days (2,678,400,000 ms = 31 × 86,400,000), any other interval keeps one day. Uses the
     * static database, so getInstance must have run first.
     */
    public final void deleteOldRows(String timeDomain, long interval) {

        long now = System.currentTimeMillis();
        long keepAfter;
        if (interval == 86400000) {
            //1 month
            keepAfter = now - 2678400000L;
        } else {
            //1 day
            keepAfter = now - 86400000;
        }

        String sql = "delete from " + timeDomain + " where "
                + AggregateNetworkDatabaseDefinition$SaveableField.TIME
                + "< " + keepAfter;
        try {
            database.execSQL(sql);
        } catch (Exception e) {
        }

        try {
            // VACUUM compacts the file after the delete; it fails inside an open transaction, and
            // that failure is ignored with the rows already gone.
            database.execSQL("vacuum;");
        } catch (Exception e) {
        }
    }
}
