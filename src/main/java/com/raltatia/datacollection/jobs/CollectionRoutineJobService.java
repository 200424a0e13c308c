/*
 * Schedules and runs collection routines through JobScheduler. scheduleRoutine builds a job
 * carrying the routine number under "extras_collection_method_routine" and hands it to
 * JobSchedulerHelper. When the system starts the job, onStartJob runs a RoutineJobTask on the
 * serial AsyncTask executor; the task calls RoutineRunner in the background and then calls
 * jobFinished on the main thread. Because onStartJob returns true, the job stays open from its
 * start until that jobFinished call.
 */
package com.raltatia.datacollection.jobs;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.raltatia.datacollection.AppGlobals;
import com.raltatia.datacollection.SdkComponents;
import com.raltatia.datacollection.component.SdkComponent;
import com.raltatia.datacollection.routines.RoutineRunner;
import com.raltatia.datacollection.util.DataCollectionInitializer;
import com.raltatia.datacollection.util.BundleFormatter;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.O)
public class CollectionRoutineJobService extends JobService {

    @Override
    public void onCreate() {
        super.onCreate();
        DataCollectionInitializer.initialize(AppGlobals.appContext = getApplicationContext());
        SdkComponent component = SdkComponents.component;
        getApplicationContext();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        new StringBuilder("onStartJob() called with: params = [").append(params != null ? " JobParameters [ \nId: " + params.getJobId() + BundleFormatter.format(params.getExtras()) : "null JobParameters ").append("]");
        new RoutineJobTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new JobParameters[]{params});
        // Returning true tells the system the work continues asynchronously; the job is held open
        // until RoutineJobTask calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        new StringBuilder("onStopJob() called with: params = [").append(params).append("]");
        // Returning true asks the system to reschedule a job stopped early; the running task is
        // not cancelled here.
        return true;
    }

    /**
     * Compares only the routine numbers; two bundles that both lack the key compare equal, since
     * -1 == -1.
     */
    static boolean isSameRoutine(Bundle bundle, Bundle bundle2) {
        return bundle.getInt("extras_collection_method_routine", -1) == bundle2.getInt("extras_collection_method_routine", -1);
    }

    public static void scheduleRoutine(Context context, int i) {
        JobInfo.Builder builder = new JobInfo.Builder(JobIdProvider.nextJobId(), new ComponentName(context, CollectionRoutineJobService.class));

        PersistableBundle persistableBundle = new PersistableBundle();
        // This key differs from the extra name used by CollectionRoutinesService, so the two paths
        // read routine numbers from different keys.
        persistableBundle.putInt("extras_collection_method_routine", i);

        builder.setExtras(persistableBundle);

        // The 100 ms override deadline makes the job run shortly after scheduling even if other
        // conditions are unmet, and NETWORK_TYPE_NONE adds no network requirement.
        builder.setOverrideDeadline(100);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);

        JobInfo scheduleInfo = builder.build();

        // getSystemService(Class) needs API 23, which the class-level API O target covers.
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);

        // prepare is called on the scheduler before the job is handed to schedule with its result
        // callback.
        JobSchedulerHelper.prepare(scheduler);
        JobSchedulerHelper.schedule(scheduleInfo, scheduler, new JobScheduleCallback());
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static final class RoutineJobTask extends AsyncTask {
        private final WeakReference<CollectionRoutineJobService> serviceRef;

        RoutineJobTask(CollectionRoutineJobService collectionRoutineJobService) {
            this.serviceRef = new WeakReference(collectionRoutineJobService);
        }

        @Override
        protected final Object doInBackground(Object[] paramArrayOfParams) {
            JobParameters jobParams = ((JobParameters[]) paramArrayOfParams)[0];
            PersistableBundle extras = jobParams.getExtras();
            CollectionRoutineJobService service = serviceRef.get();
            if (service != null) {
                // A missing key yields -1, and the routine is then skipped rather than run with an
                // invalid number.
                int i = extras.containsKey("extras_collection_method_routine") ? extras.getInt("extras_collection_method_routine") : -1;
                if (i != -1) {
                    RoutineRunner.getInstance().runRoutine(service.getApplicationContext(), i);
                }
            }

            // The parameters are returned so that onPostExecute can finish the same job.
            return jobParams;
        }

        @Override
        protected final void onPostExecute(Object obj) {
            JobParameters jobParameters = (JobParameters) obj;
            new StringBuilder("onPostExecute() called with: jobParameters = [").append(BundleFormatter.format(jobParameters.getTransientExtras())).append("]");
            CollectionRoutineJobService collectionRoutineJobService = (CollectionRoutineJobService) serviceRef.get();
            if (collectionRoutineJobService != null) {
                // Passing false means the system does not reschedule the job after it finishes.
                collectionRoutineJobService.jobFinished(jobParameters, false);
            }
        }
    }
}
