/*
 * Exposes a bound IPC service through which another process requests a single speed test and gets
 * the outcome through a callback. onCreate initializes data collection, and onBind hands every
 * client the same stub. performSpeedTest first validates the SDK state and reports a failing error
 * code straight to the callback. Otherwise it starts a non-repeating SpeedTestTask whose results
 * reach the caller through an adapter wrapped around that callback.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.raltatia.datacollection.AppGlobals;
import com.raltatia.datacollection.util.DataCollectionInitializer;

import sdk.core.collection.ipc.ISpeedTestCallback;
import sdk.core.collection.ipc.ISpeedTestService;
import sdk.core.collection.ipc.SpeedTestCallbackAdapter;
import sdk.core.collection.setup.SdkConfiguration;
import sdk.core.collection.setup.SdkValidator;
import sdk.core.collection.setup.ValidationResult;
import sdk.core.collection.tasks.ResultHandlerWrapper;
import sdk.core.collection.tasks.SpeedTestTask;
import sdk.core.collection.tasks.TaskConfig;
import sdk.core.collection.tasks.TaskType;
import sdk.core.collection.utils.SdkStateProvider;
import sdk.core.shared.base.api.security.CryptoProvider;
import sdk.platform.android.services.internal.common.SdkHelper;

public class SpeedTestService extends Service {

    public ISpeedTestService.Stub binder = new ISpeedTestService.Stub() {

        @Override
        public void performSpeedTest(boolean isUserInitiated, final ISpeedTestCallback speedTestCallback) throws RemoteException {
            String str = "performSpeedTest() called with: speedTestCallback = [" + speedTestCallback + "]";

            // The test only runs when the SDK checks pass; otherwise the error code goes back to the caller.
            ValidationResult resultOfPermissionRequest =
                    SdkValidator.Holder.INSTANCE.validate(AppGlobals.appContext, SdkConfiguration.getInstance());
            if (resultOfPermissionRequest.getStatus(SdkStateProvider.Holder.INSTANCE.getState()) != ValidationResult.Status.SUCCESS) {
                int errorCode = resultOfPermissionRequest.errorCode;
                // A RemoteException here means the caller's process is gone, so nobody is left to
                // notify and the error is dropped.
                try {
                    speedTestCallback.onError(errorCode);
                } catch (RemoteException remoteException) {
                }
            } else {
                TaskConfig meteorTask = new TaskConfig("manual",
                        TaskType.SPEED, isUserInitiated
                );
                // A one-shot run, labelled manual, that carries the caller's isUserInitiated flag.
                meteorTask.repeating = false;

                SpeedTestTask task = new SpeedTestTask();
                ResultHandlerWrapper cryptoMeteorWrapper =
                        new ResultHandlerWrapper(new SpeedTestCallbackAdapter(SpeedTestService.this, speedTestCallback));

                CryptoProvider crypto = SdkConfiguration.getInstance().crypto;
                // The result handler and crypto provider are assigned before perform is called, so
                // the task has both from the start.
                task.resultHandler = cryptoMeteorWrapper;
                task.crypto = crypto;
                task.perform(meteorTask);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        DataCollectionInitializer.initialize(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The bind intent goes to SdkHelper first, then the single binder field is returned, so
        // all clients share one stub instance.
        SdkHelper.handleBindIntent(intent);
        return binder;
    }
}
