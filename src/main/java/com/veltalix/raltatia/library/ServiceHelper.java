package com.veltalix.raltatia.library;

import android.content.Context;

/**
 * The database the app's background services share; opened once at start so the file exists.
 */
public class ServiceHelper extends LocalDatabase {

    public ServiceHelper(Context context) {
        super(context, "service.db");
        getWritableDatabase();
    }
}
