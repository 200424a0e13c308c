/*
 * Runs the SDK start sequence on the IntentService worker thread. start() puts an integer method
 * code into an intent. onCreate prepares the data-collection layer and the config manager.
 * onHandleIntent then refreshes the remote configuration, picks a job-based or direct initializer
 * from SdkInitHelper.useJobScheduler(), and hands it an init routine that carries the method code.
 */
package com.raltatia.datacollection;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.raltatia.datacollection.config.ConfigParser;
import com.raltatia.datacollection.config.ConfigUpdater;
import com.raltatia.datacollection.config.RemoteConfigDownloader;
import com.raltatia.datacollection.configsource.ConfigRequest;
import com.raltatia.datacollection.configsource.ConfigSourceFactory;
import com.raltatia.datacollection.routines.InitSdkRoutine;
import com.raltatia.datacollection.state.SdkState;
import com.raltatia.datacollection.util.DataCollectionInitializer;
import com.raltatia.datacollection.utils.SdkInitHelper;

import sdk.core.collection.tasks.config.ConfigManager;
import sdk.core.collection.utils.SdkStateProvider;

public class SdkStarterIntentService extends IntentService {

    public SdkStarterIntentService() {
        super("SdkStarter");
    }

    /**
     * Queues one request carrying the method code under the same extra key that onHandleIntent
     * reads. If the platform refuses to start the service, the IllegalStateException is swallowed,
     * so the request is dropped and the caller is not told.
     */
    public static void start(Context context, int method) {
        Intent startIntent = new Intent(context, SdkStarterIntentService.class);
        startIntent.putExtra("sdk_method_extras", method);
        try {
            context.startService(startIntent);
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate completes before any onHandleIntent call, so this setup and the config manager
        // wiring are in place before the config update below uses them.
        DataCollectionInitializer.initialize(this);
        SdkInitHelper.configure(ConfigManager.getInstance());
        SdkState state = SdkStateProvider.Holder.INSTANCE.getState();
        getApplicationContext();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // -1 stands for "no method" whenever the intent is null or has no sdk_method_extras entry.
        int method = -1;
        if (intent != null) {
            method = intent.getIntExtra("sdk_method_extras", -1);
        }

        ConfigUpdater configUpdater =
                new ConfigUpdater(
                        getApplicationContext(),
                        new RemoteConfigDownloader(getApplicationContext(),
                                ConfigSourceFactory.create(new ConfigRequest()),
                                new ConfigParser()));

        // The update runs synchronously on the worker thread, so initialization starts only after
        // it returns, whatever result code it gives.
        int configUpdateResult = configUpdater.run();
        // Log arguments are built but not logged
        Object[] arr = new Object[1];
        arr[0] = "Remote configuration downloaded with result : " + configUpdateResult;

        InitializerStrategy strategy = SdkInitHelper.useJobScheduler()
                ? new JobSdkInitializer()
                : new DirectSdkInitializer();

        InitSdkRoutine.InitSdkRoutineBuilder routineBuilder = new InitSdkRoutine.InitSdkRoutineBuilder("ACTION_INIT_SDK");
        // The method code read above is copied into the routine so the chosen initializer receives
        // it.
        routineBuilder.sdkMethod = method;
        InitSdkRoutine routine = routineBuilder.build();
        strategy.initialize(getApplicationContext(), routine);
    }
}
