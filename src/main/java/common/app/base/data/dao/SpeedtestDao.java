package common.app.base.data.dao;

import com.veltalix.raltatia.library.SpeedTestDatabase;

/**
 * The stored speed tests as RaltatiaDatabase hands them out: those the Speed tab and the
 * background test keep in SpeedTestDatabase.
 */
public class SpeedtestDao {

    private final SpeedTestDatabase database;

    public SpeedtestDao(SpeedTestDatabase database) {
        this.database = database;
    }

    public int getSpeedtestCount() {
        database.open();
        try {
            return database.getCount();
        } finally {
            database.close();
        }
    }
}
