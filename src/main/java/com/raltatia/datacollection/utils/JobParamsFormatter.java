package com.raltatia.datacollection.utils;

import android.app.job.JobParameters;

import com.raltatia.datacollection.util.BundleFormatter;

/**
 * A job's parameters as text for the SDK's debug messages.
 */
public final class JobParamsFormatter {
    private JobParamsFormatter() {
    }

    public static String format(JobParameters params) {
        return params == null ? "null JobParameters" : "JobParameters [Id: " + params.getJobId()
                + BundleFormatter.format(params.getExtras()) + BundleFormatter.format(params.getTransientExtras()) + "]";
    }
}
