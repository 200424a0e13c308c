package com.raltatia.datacollection.jobs;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Schedules the SDK's jobs and reports the outcome to a callback.
 */
public final class JobSchedulerHelper {
    /** Scheduled jobs an app may hold (the platform refuses more). */
    static final int MAX_PENDING = 100;

    private JobSchedulerHelper() {
    }

    /** Makes room for one more job: cancels the oldest routine jobs (lowest ids) beyond the limit. */
    public static void prepare(JobScheduler scheduler) {
        List<JobInfo> pending = scheduler.getAllPendingJobs();
        List<JobInfo> routineJobs = new ArrayList<>();
        for (JobInfo job : pending) {
            if (job.getService().getClassName().equals(CollectionRoutineJobService.class.getName())) {
                routineJobs.add(job);
            }
        }
        routineJobs.sort((a, b) -> a.getId() - b.getId());
        for (int i = 0; i < pending.size() + 1 - MAX_PENDING && i < routineJobs.size(); i++) {
            scheduler.cancel(routineJobs.get(i).getId());
        }
    }

    /** JobScheduler's result: RESULT_SUCCESS or RESULT_FAILURE. */
    public static int schedule(JobInfo job, JobScheduler scheduler, JobScheduleCallback callback) {
        int result = scheduler.schedule(job);
        callback.onScheduled(job, result);
        return result;
    }
}
