package sdk.core.app.persistence.sqlite;

import android.database.sqlite.SQLiteDatabase;

/**
 * Hands out an open database.
 */
public interface DatabaseProvider {
    SQLiteDatabase getDatabase();
}
