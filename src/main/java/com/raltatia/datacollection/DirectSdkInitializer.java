package com.raltatia.datacollection;

import android.content.Context;

import com.raltatia.datacollection.routines.InitSdkRoutine;
import com.raltatia.datacollection.util.DataCollectionInitializer;

/**
 * Starts the SDK through started services: the kept routines (RoutineManager), and the asked
 * routine in CollectionRoutinesService.
 */
public class DirectSdkInitializer implements InitializerStrategy {
    @Override
    public void initialize(Context context, InitSdkRoutine routine) {
        DataCollectionInitializer.initialize(context);
        DataCollectionSettings.initialize();
        CollectionRoutinesService.startCollectionRoutine(context, routine.sdkMethod);
    }
}
