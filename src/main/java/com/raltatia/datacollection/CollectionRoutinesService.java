/*
 * Runs a numbered collection routine on a background thread from a started service.
 * startCollectionRoutine puts the routine number in the "collection_routine_method" extra and
 * starts the service. onStartCommand passes the intent extras to a RoutineLoadTask on the serial
 * AsyncTask executor, which calls RoutineRunner and then stops the service for that start request.
 * The task holds the service only through a weak reference, so if the service has been collected
 * no routine runs and no stop is issued.
 */
package com.raltatia.datacollection;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.raltatia.datacollection.component.SdkComponent;
import com.raltatia.datacollection.routines.RoutineRunner;
import com.raltatia.datacollection.util.DataCollectionInitializer;

import java.lang.ref.WeakReference;

public class CollectionRoutinesService extends Service {
    /**
     * Entry point for other package code. startService can throw IllegalStateException, for
     * example when the platform refuses to start a service while the app is in the background; the
     * request is then dropped without any report.
     */
    static void startCollectionRoutine(Context context, int collectionRoutineMethod) {
        Intent intent = new Intent(context, CollectionRoutinesService.class);
        intent.putExtra("collection_routine_method", collectionRoutineMethod);
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // Ignored
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK is initialized with the application context, which is also stored in AppGlobals,
        // before any start request is handled.
        DataCollectionInitializer.initialize(AppGlobals.appContext = getApplicationContext());
        SdkComponent component = SdkComponents.component;
        getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppGlobals.appContext = getApplicationContext();
        // Intents without the routine extra are ignored, so no task runs and stopSelf is never
        // called for that start id.
        if (intent != null && intent.hasExtra("collection_routine_method")) {
            RoutineLoadTask routineLoadTask = new RoutineLoadTask(this);
            routineLoadTask.startId = startId;
            // On API 11 and above the serial executor is named explicitly, so routines from
            // several start requests run one at a time in arrival order.
            if (Build.VERSION.SDK_INT >= 11) {
                routineLoadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Bundle[]{intent.getExtras()});
            } else {
                routineLoadTask.execute(new Bundle[]{intent.getExtras()});
            }
        }
        // If the process is killed, the service is not restarted and any routine not yet run is
        // lost.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static final class RoutineLoadTask extends AsyncTask {

        private final WeakReference<Context> contextRef;

        /** Start request this task serves; the service stops for it once the routine completes. */
        int startId;

        RoutineLoadTask(Context context) {
            this.contextRef = new WeakReference(context);
        }

        @Override
        protected final Object doInBackground(Object[] paramArrayOfParams) {
            Bundle beaconExtras = ((Bundle[]) paramArrayOfParams)[0];
            Context context = contextRef.get();
            if (beaconExtras != null && context != null) {
                // The extra was checked in onStartCommand, so the -1 default only applies if the
                // bundle changed; the value is passed to runRoutine unchecked.
                int type = beaconExtras.getInt("collection_routine_method", -1);
                RoutineRunner.getInstance().runRoutine(context, type);
            }

            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            Context context = contextRef.get();
            // stopSelf(startId) stops the service only if no later start request has arrived; for
            // example, with tasks for ids 1 and 2 queued, finishing 1 leaves the service running
            // until 2 finishes.
            if (context instanceof Service) {
                ((Service) context).stopSelf(startId);
            }
        }
    }
}
