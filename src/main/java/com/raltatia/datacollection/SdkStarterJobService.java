/*
 * Job-scheduler counterpart of the intent-service starter. schedule() builds a job that carries
 * the method code in its transient extras and passes it to JobSchedulerHelper. onStartJob hands
 * the parameters to a ConfigFetchTask. The task's background step updates the remote configuration
 * and starts an InitSdkRoutine, and its post-execute step reports the job finished. The task holds
 * the service only weakly, so if the service has been collected, both the work and the finish call
 * are skipped.
 */
package com.raltatia.datacollection;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.raltatia.datacollection.config.ConfigParser;
import com.raltatia.datacollection.config.ConfigUpdater;
import com.raltatia.datacollection.config.RemoteConfigDownloader;
import com.raltatia.datacollection.configsource.ConfigRequest;
import com.raltatia.datacollection.configsource.ConfigSourceFactory;
import com.raltatia.datacollection.jobs.JobScheduleCallback;
import com.raltatia.datacollection.jobs.JobSchedulerHelper;
import com.raltatia.datacollection.routines.InitSdkRoutine;
import com.raltatia.datacollection.state.SdkState;
import com.raltatia.datacollection.util.DataCollectionInitializer;
import com.raltatia.datacollection.utils.JobParamsFormatter;
import com.raltatia.datacollection.utils.SdkInitHelper;

import sdk.core.collection.tasks.config.ConfigManager;
import sdk.core.collection.utils.SdkStateProvider;

import java.lang.ref.WeakReference;

public class SdkStarterJobService extends JobService {

    public static void schedule(Context context, int method) {
        // Debug message is built but not logged
        new StringBuilder("schedule() called with: context = [").append(context).append("], method = [").append(method)
                .append("] From thread: ").append(Thread.currentThread().getId()).append(" isMainThread [")
                .append(Looper.myLooper() == Looper.getMainLooper()).append("]");
        Bundle bundle = new Bundle(1);
        bundle.putInt("job_starter_sdk_method", method);
        ComponentName component = new ComponentName(context, SdkStarterJobService.class);
        // A fixed job id means that scheduling again while a job with this id is pending replaces
        // that job in JobScheduler. The 200 ms override deadline makes the job run soon even if
        // other constraints are unmet. Network type 0 requires no network. Transient extras are
        // not persisted, so the method code does not survive a reboot.
        JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(21012019, component);
        jobInfoBuilder.setTransientExtras(bundle);
        jobInfoBuilder.setOverrideDeadline(200L);
        jobInfoBuilder.setRequiredNetworkType(0);
        JobSchedulerHelper.schedule(jobInfoBuilder.build(), context.getSystemService(JobScheduler.class), new JobScheduleCallback());
    }

    /**
     * Compares the method codes in two extras bundles, with -2 standing for a null or empty
     * bundle. Example: both null gives -2 == -2, which is true. A null last bundle and a new
     * bundle holding 3 gives -2 vs 3, which is false. A last bundle holding 3 and an empty new
     * bundle returns 3 == -2, which is false. A non-empty bundle without the key reads as 0.
     */
    public static boolean isSameSdkMethod(Bundle lastBundle, Bundle newBundle) {
        int lastMethod = -2;
        if (lastBundle != null && !lastBundle.isEmpty()) {
            lastMethod = lastBundle.getInt("job_starter_sdk_method");
        }
        if (newBundle != null && !newBundle.isEmpty()) {
            return lastMethod == newBundle.getInt("job_starter_sdk_method");
        } else {
            return lastMethod == -2;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DataCollectionInitializer.initialize(this);
        SdkInitHelper.configure(ConfigManager.getInstance());
        SdkState state = SdkStateProvider.Holder.INSTANCE.getState();
        getApplicationContext();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        new StringBuilder("onStartJob() called with: params = [").append(JobParamsFormatter.format(params)).append("]");
        // Returning true tells the scheduler that the work continues asynchronously, so the job
        // stays open until onPostExecute calls jobFinished.
        new ConfigFetchTask(this).execute(new JobParameters[]{params});
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the scheduler not to reschedule a job stopped before it finished.
        return false;
    }

    static final class ConfigFetchTask extends AsyncTask<JobParameters, Void, JobParameters> {
        /**
         * A weak reference, so a running task does not keep the service alive.
         */
        private final WeakReference<JobService> serviceRef;

        ConfigFetchTask(JobService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        protected final JobParameters doInBackground(JobParameters[] parameters) {
            new StringBuilder("doInBackground() called with: parameters = [").append(JobParamsFormatter.format(parameters[0])).append("]");
            JobParameters jobParameters = parameters[0];
            // If the key is missing, Bundle.getInt gives 0 here, whereas the intent path defaults
            // to -1.
            int method = jobParameters.getTransientExtras().getInt("job_starter_sdk_method");
            JobService serviceReference = this.serviceRef.get();
            // If the service has been collected, the parameters are returned with no config update
            // or initialization, and onPostExecute will also skip jobFinished.
            if (serviceReference == null) {
                return jobParameters;
            } else {
                ConfigUpdater configUpdater =
                        new ConfigUpdater(
                                serviceReference.getApplicationContext(),
                                new RemoteConfigDownloader(serviceReference.getApplicationContext(),
                                        ConfigSourceFactory.create(new ConfigRequest()),
                                        new ConfigParser()));

                int configUpdateResult = configUpdater.run();
                // Log arguments are built but not logged
                Object[] arr = new Object[1];
                arr[0] = "Remote configuration downloaded with result : " + configUpdateResult;

                // Chosen after the config update, so the choice between the job-based and direct
                // initializer can reflect freshly downloaded settings.
                InitializerStrategy strategy = SdkInitHelper.useJobScheduler()
                        ? new JobSdkInitializer()
                        : new DirectSdkInitializer();

                InitSdkRoutine.InitSdkRoutineBuilder routineBuilder = new InitSdkRoutine.InitSdkRoutineBuilder("ACTION_INIT_SDK");
                routineBuilder.sdkMethod = method;
                InitSdkRoutine routine = routineBuilder.build();
                strategy.initialize(serviceReference.getApplicationContext(), routine);
                return jobParameters;
            }
        }

        @Override
        protected final void onPostExecute(JobParameters result) {
            JobService service = this.serviceRef.get();
            if (service != null) {
                // Runs on the main thread after doInBackground. false means the job is not
                // rescheduled.
                service.jobFinished(result, false);
            }
        }
    }
}
