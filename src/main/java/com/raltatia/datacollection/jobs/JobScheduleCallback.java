package com.raltatia.datacollection.jobs;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

/**
 * Told whether a job was scheduled. Like the SDK's other debug messages, the message is built but
 * not logged.
 */
public class JobScheduleCallback {
    public void onScheduled(JobInfo job, int result) {
        new StringBuilder("Job ").append(job.getId()).append(result == JobScheduler.RESULT_SUCCESS ? " scheduled" : " not scheduled");
    }
}
