package com.raltatia.datacollection;

import android.content.Context;

/**
 * The application context the SDK's static parts work with. DataCollectionInitializer sets it;
 * the SDK's services and receivers set it too when the system starts them first.
 */
public final class AppGlobals {
    public static Context appContext;
}
