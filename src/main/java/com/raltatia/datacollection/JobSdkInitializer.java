package com.raltatia.datacollection;

import android.content.Context;

import com.raltatia.datacollection.jobs.CollectionRoutineJobService;
import com.raltatia.datacollection.routines.InitSdkRoutine;
import com.raltatia.datacollection.util.DataCollectionInitializer;

/**
 * Starts the SDK where services may not be started from the background: the kept routines, and
 * the asked routine as a job (CollectionRoutineJobService).
 */
public class JobSdkInitializer implements InitializerStrategy {
    @Override
    public void initialize(Context context, InitSdkRoutine routine) {
        DataCollectionInitializer.initialize(context);
        DataCollectionSettings.initialize();
        CollectionRoutineJobService.scheduleRoutine(context, routine.sdkMethod);
    }
}
