/*
 * Bundles an SDK instance's identifying strings with log file locations worked out once in the
 * constructor. The directory is filesDir/TLogs/<sdkReportingName>/ and holds
 * <sdkReportingName>.tlog and <sdkReportingName>.tdinfo. Equality and hashing compare only the
 * toString text, which covers the five strings but not the Context or the File fields.
 */
package com.raltatia.sdk.framework;

import android.content.Context;

import java.io.File;

/**
 * Contains info needed for logging.
 */
class TULoggerConfig {

    private static final String LOGFOLDERNAME = "TLogs";

    private static final String LOGSUFFIX = ".tlog";
    private static final String DINFOSUFFIX = ".tdinfo";

    private final Context context;
    private final String deploymentKey;
    private final String sdkReportingName;
    private final String sdkVer;
    private final String dbVer;
    private final String gps_version;

    private final File mainLogFile;
    private final File mainDeviceInfoFile;

    private final File mainLogDirectory;

    public TULoggerConfig(
            Context context,
            String dk,
            String sdkReportingName,
            String sdkVer,
            String dbVer,
            String gpsVer
    ) {

        this.context = context;

        this.deploymentKey = dk;

        this.sdkReportingName = sdkReportingName;

        this.sdkVer = sdkVer;

        this.dbVer = dbVer;

        this.gps_version = gpsVer;

        // Must come after context and sdkReportingName are assigned, because
        // deriveMainLogDirectory reads both; both files below are then placed inside this
        // directory.
        this.mainLogDirectory = deriveMainLogDirectory();

        this.mainDeviceInfoFile = new File(mainLogDirectory,
                sdkReportingName + DINFOSUFFIX);

        this.mainLogFile = new File(mainLogDirectory,
                sdkReportingName + LOGSUFFIX);
    }

    /**
     * A reporting name of "abc" gives <filesDir>/TLogs/abc/, built by string joining with "/"
     * separators.
     */
    private File deriveMainLogDirectory() {
        return new File(context.getFilesDir().getAbsolutePath() + "/" + LOGFOLDERNAME + "/"
                + sdkReportingName + "/");
    }

    @Override
    public boolean equals(Object object) {

        if (object == null) {
            return false;
        }

        if (!(object instanceof TULoggerConfig)) {
            return false;
        }

        TULoggerConfig loggingConfig = (TULoggerConfig) object;

        // Two configs with equal strings but different Context objects compare equal, because only
        // the text is compared.
        return this.toString().equals(loggingConfig.toString());

    }

    @Override
    public int hashCode() {
        // Hashes the same text that equals compares, which keeps the two consistent for hash-based
        // collections.
        return toString().hashCode();
    }

    @Override
    public String toString() {
        // Null fields show up as "null" in the text, so two configs whose fields are all null
        // still compare equal.
        return "TULC: [deploymentKey=" + deploymentKey + ", sdkReportingName="
                + sdkReportingName + ", sdkVer=" + sdkVer + ", dbVer=" + dbVer + ", " +
                "gps_version=" + gps_version + "]";
    }

    public final Context getContext() {
        return context;
    }

    public final String getDbVer() {
        return dbVer;
    }

    public final String getDeploymentKey() {
        return deploymentKey;
    }

    public final String getGPSVersion() {
        return gps_version;
    }

    public final File getMainLogDirectory() {
        return this.mainLogDirectory;
    }

    public final File getMainLogFile() {
        return this.mainLogFile;
    }

    public final String getSdkReportingName() {
        return sdkReportingName;
    }

    public final String getSdkVer() {
        return sdkVer;
    }

    public File getMainDeviceInfoFile() {
        return mainDeviceInfoFile;
    }
}
