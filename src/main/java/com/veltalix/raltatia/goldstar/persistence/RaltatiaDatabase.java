package com.veltalix.raltatia.goldstar.persistence;

import android.content.Context;

import com.veltalix.raltatia.library.SpeedTestDatabase;

import common.app.base.data.dao.SpeedtestDao;
import shared.app.main.data.dao.SpeedTestDao;

/**
 * The app's store as the newer screens and services name it: one instance per process, reached
 * through Companion.getInstance (the Kotlin companion's Java name). Its speed tests are the ones
 * the Speed tab stores in library.SpeedTestDatabase.
 */
public class RaltatiaDatabase {

    public static final Companion Companion = new Companion();

    private static RaltatiaDatabase instance;

    final SpeedTestDatabase speedTests;

    private final Context context;

    private SpeedTestDao speedTestDao;

    private RaltatiaDatabase(Context context) {
        this.context = context;
        speedTests = SpeedTestDatabase.getInstance(context);
    }

    /** The stored speed tests, which LocalNotificationService counts. */
    public SpeedtestDao speedtestDao() {
        return new SpeedtestDao(speedTests);
    }

    public synchronized SpeedTestDao speedTestDao() {
        if (speedTestDao == null)
            speedTestDao = new SpeedTestDao(context, speedTests);
        return speedTestDao;
    }

    public static final class Companion {
        private Companion() {
        }

        public RaltatiaDatabase getInstance(Context context) {
            synchronized (RaltatiaDatabase.class) {
                if (instance == null)
                    instance = new RaltatiaDatabase(context.getApplicationContext());
                return instance;
            }
        }
    }
}
