package shared.app.main.data.dao;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.framework.FrameworkSQLiteOpenHelperFactory;
import android.content.Context;
import android.database.Cursor;

import com.veltalix.raltatia.library.SpeedTestDatabase;

/**
 * The stored speed tests as the newer screens query them: the app's speed-test store
 * (library.SpeedTestDatabase) opened through Room's SQLite helper, where its table reads as the
 * view speed_test, each test's place as latitude and longitude. database runs Room queries on it.
 */
public class SpeedTestDao {

    public final SupportSQLiteDatabase database;

    public SpeedTestDao(Context context, SpeedTestDatabase store) {
        String path;
        // The store makes its file and table when there are none yet.
        synchronized (store) {
            store.open();
            path = store.database.getPath();
            store.close();
        }
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TEMP VIEW IF NOT EXISTS speed_test AS"
                        + " SELECT *, my_lat AS latitude, my_lon AS longitude FROM wifi_speed_one");
            }
        };
        database = new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration
                .builder(context).name(path).callback(callback).build()).getWritableDatabase();
    }

    public long countTests() {
        try (Cursor c = database.query("SELECT count(*) FROM speed_test")) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }
}
