package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * The database of results shown on the screens, and the one-time move of the app's settings to
 * the data-collection SDK.
 */
public class ResultsRefresher extends LocalDatabase {

    private static ResultsRefresher instance;

    private ResultsRefresher(Context context) {
        super(context, "results.db");
        getWritableDatabase();
    }

    public static synchronized ResultsRefresher getInstance(Context context) {
        if (instance == null) {
            instance = new ResultsRefresher(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Hands the stored sharing level over to the SDK, whose collection starts from its own
     * defaults: the stored settings are read (Main may not have loaded them yet), the level is
     * stored again with them and the SDK's collection speed set from it.
     */
    public static class MigrationTask extends AsyncTask<Void, Void, Void> {

        private final Context context;

        public MigrationTask(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            Main.sendData = prefs.getBoolean("send_data", Main.sendData);
            Main.loadPreferences(prefs);
            DataSharingSettings.applySharingLevel(false);
            DataSharingSettings.setSharingLevel(DataSharingSettings.getSharingLevel(), context);
            return null;
        }
    }
}
