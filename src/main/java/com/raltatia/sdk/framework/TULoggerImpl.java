/*
 * Buffers SDK log entries, appends them as pipe-delimited lines to a main log file, and uploads
 * them as a zipped JSON archive while the device is on Wi-Fi. log() formats each entry into
 * logBuffer; errors, warnings, or a directory past the soft limit hand the extracted entries to
 * LogRecorderRunnable on the general executor, which appends them and may call concludeLogs.
 * Exports run on the network queue through LogRunnableClass or ExportLogRunnable, which call
 * parseAndUploadLogs; that builds JSON from the log and device info, zips it with
 * smartZipDirectory, uploads it, clears files and then calls initialize again so logging resumes.
 * Failed uploads are counted, and at the configured limit shouldExport disables export until a
 * Timer re-enables it. Static lock objects serialize clearing, initialization, logging and each
 * export entry point, and isInitialized gates log().
 */
package com.raltatia.sdk.framework;

import android.content.Context;

import io.sentry.android.core.l0_2;
import io.sentry.instrumentation.file.e_2;
import io.sentry.instrumentation.file.i_2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works on the main log file, the device info file and the zip archives of the log directory given
 * by its TULoggerConfig.
 */
final class TULoggerImpl extends TULogger {

    /**
     * Static, so clearLogs is serialized across every instance, not just this one.
     */
    private static final Object syncClearLogs = new Object();
    /**
     * Held by exportAndClearLogs; syncExp2, syncExp3 and syncExp4 guard concludeLogsBlocking,
     * addMessageLogsToNetworkQueue and parseAndUploadLogs in the same way.
     */
    private static final Object syncExp1 = new Object();
    private static final Object syncExp2 = new Object();
    private static final Object syncExp3 = new Object();
    /**
     * A compile-time false, so logToConsole and outputToConsoleLog print nothing; the direct l0_2
     * calls elsewhere do not check it.
     */
    public static final boolean isConsoleLoggingTurnedOn = false;
    private static final Object syncInit = new Object();
    /**
     * Nine fields in the order timestamp, code, message, stackTrace, className, latitude,
     * longitude, altitude, appState; loadMessages reads them back by these same positions,
     * appState at index 8.
     */
    private static final String MESSAGE_FORMAT =
            "%1$s|%2$s|%3$s|%4$s|%5$s|%6$s|%7$s|%8$s|%9$s";
    private static final String TAG = "TULoggerImpl";
    private static final Object syncLog = new Object();
    /**
     * 524288 bytes: at or above this, every log() call schedules a write and an export.
     */
    private static final long SOFTDIRLIMIT = 512 * 1024;
    /**
     * 1048576 bytes: once reached, LogRecorderRunnable stops appending to the main log file.
     */
    private static final long HARDDIRLIMIT = 1024 * 1024;
    /**
     * Set in addMessageLogsToNetworkQueue so that the static LogRunnableClass can reach the
     * instance to export.
     */
    private static TULogger thisLogger = null;
    private static final Object syncExp4 = new Object();
    private final TULoggerConfig configuration;
    /**
     * 3,600,000 ms, one hour: the delay before MyTask re-enables export after the failure limit.
     */
    private long exportWaitingPeriod = 1 * 60 * 60 * 1000;

    private int numberOfConsecutiveExportsToAttempt = 3;
    /**
     * Several methods declare a local with the same name to hold the result of shouldExport(), so
     * inside them the local hides this field.
     */
    private boolean shouldExport = true;
    private TULogBuffer logBuffer = null;
    /**
     * Mirrors the "GetHasErrorInLogs" preference, so that clearLogs can decide whether to archive
     * after a restart.
     */
    private boolean hasError = false;
    private Timer timer;
    private int exportFailCount = 0;
    /**
     * Volatile because the network queue and executor threads set and clear it; it keeps a second
     * export from being queued while one is running.
     */
    private volatile boolean isExporting = false;
    private volatile boolean isInitialized = false;
    private boolean isHardLimitReached;
    /**
     * Computed by walking the directory in initialize, then raised in LogRecorderRunnable by each
     * line's character count plus one for the newline; for example, a 99-character entry adds 100.
     */
    private long logDirectorySize;

    /**
     * The order matters: hasError must be read from preferences before clearLogs(true, true)
     * consults it, and initialize must create a missing device info file first. A freshly written
     * file holds the current device ID, so clearLogs finds no mismatch and deletes nothing.
     */
    public TULoggerImpl(TULoggerConfig config) {
        configuration = config;
        logBuffer = new TULogBuffer();
        initializeErrorField();
        initialize();
        clearLogs(true, true);
    }

    /**
     * Queues LogRunnableClass, which runs concludeLogsBlocking on thisLogger, and
     * concludeLogsBlocking clears isExporting again when it finishes. Off Wi-Fi, or while export
     * is disabled, it only records a pending export in preferences.
     */
    private void addMessageLogsToNetworkQueue() {
        synchronized (syncExp3) {
            if (isExporting) {
                return;
            }
            String toastMessage = "";
            // Called before the Wi-Fi test, so its failure-limit bookkeeping runs even when the
            // device is not on Wi-Fi.
            boolean shouldExport = shouldExport();

            boolean onWifi = TUConnectionInformation.isOnWifi(configuration.getContext(),
                    TNAT_INTERNAL_Globals.getConfiguration().enableEthernetAsWiFi);

            if (onWifi && shouldExport) {
                if (!isExporting) {
                    isExporting = true;
                    thisLogger = this;

                    logToConsole(TUBaseLogCode.INFO.low,
                            "TULoggerImpl",
                            "Adding to Queue: Export Logs at time: " + System.currentTimeMillis());

                    TUNetworkQueue_Controller.acceleratedNetworkOperation(new LogRunnableClass(), "_E_LSDK");
                }
            } else {

                String failureMsg = "Unable to export at this time";

                if (!onWifi) {
                    failureMsg = "Connect to Wifi To Upload Error Logs";
                }
                toastMessage = failureMsg;
                setPendingExportLogsPref(true);

                logToConsole(TUBaseLogCode.WARNING.low, "TULog", toastMessage);
            }
        }
    }

    /**
     * True only when the stored device info loads and its deviceId differs from the current one.
     * For example, a stored "A" against a current "B" gives true. A missing file, unparsable JSON
     * or a missing key gives false, because getString throws and the catch falls through to false.
     */
    private boolean checkIfShouldArchiveErrorLog() {
        try {
            JSONObject info;

            if ((info = loadDeviceInformation()) == null) {
                return false;
            } else {
                if (info.getString("deviceId").equals(TUDeviceInfo
                        .getDeviceId(configuration.getContext()))) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            logToConsole(TUBaseLogCode.WARNING.low, TAG,
                    "There was an issue initializing logger#1.");
            outputToConsoleLog(e);
        }

        return false;
    }

    /**
     * With two or more zips it still returns the first one in the list that findFilesWithExtension
     * returns; with none it returns null.
     */
    private File findArchivedLog() {
        ArrayList<File> files = TUUtilityFunctions.findFilesWithExtension(
                configuration.getMainLogDirectory(), "zip");

        if (files.size() >= 2) {
            logToConsole(TUBaseLogCode.ERROR.low, "TULog", "Multiple zip files found when only 1 is expected");
            return files.get(0);
        } else if (files.size() == 1) {
            return files.get(0);
        }

        return null;
    }

    /**
     * Sums file lengths recursively. A directory that does not exist counts 0, and so does a level
     * whose listing returns null.
     */
    private static long getDirectorySize(final File directory) {
        long length = 0;
        if (directory.exists()) {
            final File[] files = directory.listFiles();
            if (files == null) // null if the listing fails
                return 0L;
            for (final File file : files) {
                if (file.isDirectory())
                    length += getDirectorySize(file);
                else
                    length += file.length();
            }
        }
        return length;
    }

    /**
     * Returns null when either part is unavailable; because loadMessages returns null for an empty
     * log, an empty log never yields an empty messages array here.
     */
    private JSONObject getJSONToSend() throws JSONException {
        JSONObject device = loadDeviceInformation();
        if (device == null) {
            return null;
        }

        JSONArray messages = loadMessages();
        if (messages == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        json.put("device", device);
        json.put("messages", messages);

        return json;
    }

    /**
     * False for null input, a missing "messages" key, or a value that is not a JSONArray, since
     * the failed cast is caught.
     */
    public static boolean greaterThanZeroMessages(JSONObject json) {
        if (json == null || !json.has("messages")) {
            return false;
        } else {
            try {
                JSONArray messagesArray = (JSONArray) json.get("messages");
                return messagesArray.length() > 0;
            } catch (Exception e) {
                outputToConsoleLog(e);
                return false;
            }
        }
    }

    /**
     * Leaves isInitialized false, and so log() disabled, when the config is invalid, the directory
     * cannot be made, or a missing device info file cannot be written. An existing device info
     * file is kept, so its stored device ID survives until something deletes the file. Export and
     * clear paths call this again afterwards, which recreates the file and recomputes the size and
     * the hard-limit flag.
     */
    private void initialize() {
        synchronized (syncInit) {
            if (!isValidConfiguration()) {
                logToConsole(
                        TUBaseLogCode.WARNING.low,
                        TAG,
                        "TULogger configuration invalid.  Logger not initialized.");
                return;
            }
            if (!configuration.getMainLogDirectory().exists()) {
                if (!configuration.getMainLogDirectory().mkdirs()) {
                    return;
                }
            }
            if (!configuration.getMainDeviceInfoFile().exists()) {

                if (!refreshDeviceInfoFile()) {
                    return;
                }
            }
            refreshDirectorySize();
            refreshHardLimit();
            isInitialized = true;
        }
    }

    /**
     * Boolean.valueOf returns false for null or for any text other than "true", so an absent
     * preference leaves hasError false.
     */
    private void initializeErrorField() {
        Context context = configuration.getContext();
        if (context != null) {
            try {
                hasError = Boolean.valueOf(TUConfiguration.getValueFromPreferenceKey(context,
                        "GetHasErrorInLogs"));
            } catch (Exception e) {
                hasError = false;
            }
        }
    }

    /**
     * All nine values must be non-null; one null value disables the logger.
     */
    private boolean isValidConfiguration() {
        if (configuration == null
                || configuration.getContext() == null
                || configuration.getDbVer() == null
                || configuration.getDeploymentKey() == null
                || configuration.getMainDeviceInfoFile() == null
                || configuration.getMainLogDirectory() == null
                || configuration.getMainLogFile() == null
                || configuration.getSdkReportingName() == null
                || configuration.getSdkVer() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only error and warning codes are passed on; any other code produces nothing, even with
     * console logging on. The TAG parameter hides the static field of the same name.
     */
    private void logToConsole(int logtype, String TAG, String message) {
        if (isConsoleLoggingTurnedOn) {
            if (TUBaseLogCode.isError(logtype)) {
                l0_2.b(TAG, message);
            } else if (TUBaseLogCode.isWarning(logtype)) {
                l0_2.d(TAG, message);
            }
        }
    }

    public static void outputToConsoleLog(Exception e) {

        if (isConsoleLoggingTurnedOn) {
            e.printStackTrace();
        }
    }

    /**
     * In archive-only mode it uploads the existing zip and, on success, deletes every file in the
     * directory, zips included. Otherwise smartZipDirectory builds a new zip first.
     */
    private boolean parseAndUploadLogs(boolean onlyArchiveAvailable) {

        synchronized (syncExp4) {
            try {
                File zipFile = null;
                if (onlyArchiveAvailable) {
                    zipFile = findArchivedLog();
                    if (zipFile != null && uploadZipFile(zipFile)) {
                        clearLogs(false, false);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    zipFile = smartZipDirectory();
                }

                // A missing zip clears all but the archives, and an empty zip clears everything.
                // Both report failure, so callers count it as a failed export. A readable log is
                // kept for a later export.
                if (zipFile == null || zipFile.length() == 0) {
                    if (zipFile == null && loadMessages() != null) {
                        return false;
                    }
                    // nothing to do, clear logs.
                    clearLogs(false, zipFile == null);
                    return false;
                } else if (uploadZipFile(zipFile)) {
                    clearLogs(false, false);
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {

                // Any exception becomes a false return, which callers count as a failed export.
                logToConsole(TUBaseLogCode.WARNING.high, TAG, e.getMessage());
                return false;
            }
        }


    }

    /**
     * Overwrites the file rather than appending. The text is flushed when br is closed in the
     * finally block, after the return value has already been chosen. The streams are closed from
     * the outermost inward.
     */
    private boolean refreshDeviceInfoFile() {

        FileOutputStream fos = null;
        OutputStreamWriter isr = null;
        BufferedWriter br = null;
        try {
            fos = i_2.a_2.b(new FileOutputStream(configuration.getMainDeviceInfoFile(), false), configuration.getMainDeviceInfoFile(), false);
            isr = new OutputStreamWriter(fos, "UTF-8");
            br = new BufferedWriter(isr);

            br.write(new TUDeviceInformation(configuration).toStringJSON());
            return true;
        } catch (Exception e) {
            outputToConsoleLog(e);
            return false;
        } finally {
            TUUtilityFunctions.ioStreamSafeClose(br);
            TUUtilityFunctions.ioStreamSafeClose(isr);
            TUUtilityFunctions.ioStreamSafeClose(fos);
        }
    }

    private void refreshDirectorySize() {
        final long totalDir = getDirectorySize(configuration.getMainLogDirectory());

        logDirectorySize = totalDir;
    }

    /**
     * Uses a strict comparison, whereas log() uses >=. At exactly 1048576 bytes, this sets the
     * flag false, but the next log() call sets it true.
     */
    private void refreshHardLimit() {
        isHardLimitReached = logDirectorySize > HARDDIRLIMIT;
    }

    /**
     * Always returns false, so shouldExport reports export as disabled on the call that reaches
     * the failure limit.
     */
    private boolean shutDownExport() {

        shouldExport = false;
        startExportTimer();

        return shouldExport;
    }

    /**
     * Cancelling the previous timer keeps at most one reset pending. Each call creates a new Timer
     * and thread, and MyTask runs once after exportWaitingPeriod.
     */
    private void startExportTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        timer = new Timer();

        timer.schedule(new MyTask(), exportWaitingPeriod);
    }

    private boolean startUpExport() {


        shouldExport = true;

        return shouldExport;
    }

    /**
     * Calls initialize whatever the outcome, because the clear and zip steps delete files,
     * including the device info file. It then records success or failure in exportFailCount and
     * the pending-export preference.
     */
    private void uploadLogsBlocking(boolean onlyArchiveAvailable) {


        boolean success = false;
        success = parseAndUploadLogs(onlyArchiveAvailable);
        initialize();
        if (success) {
            logToConsole(TUBaseLogCode.INFO.low, "TULog", "Logs Uploaded Successfully");


            exportFailCount = 0;
            setPendingExportLogsPref(false);

        } else {

            logToConsole(TUBaseLogCode.WARNING.low, "TULog", "Logs Upload Failed");


            exportFailCount++;
            setPendingExportLogsPref(true);
        }
    }

    /**
     * Any exception from the upload is reported as false.
     */
    private boolean uploadZipFile(File file) {

        boolean response = false;
        try {
            response = TUUploadFile.uploadFile(
                    configuration.getContext(), configuration.getDeploymentKey(),
                    configuration.getSdkReportingName(), file, true);
        } catch (Exception e) {
            outputToConsoleLog(e);
        }

        return response;
    }

    /**
     * With checkArchive, it proceeds only when the stored device ID differs from the current one,
     * and first zips a non-empty log that holds an error. It then deletes plain files, skipping
     * names containing ".zip" when keepZips is set, and leaves subdirectories alone.
     */
    @Override
    public void clearLogs(boolean checkArchive, boolean keepZips) {

        synchronized (syncClearLogs) {
            if (checkArchive) {
                if (!checkIfShouldArchiveErrorLog()) {
                    return;
                }
                if (configuration.getMainLogFile().length() > 0 && isErrorInLog()) {
                    smartZipDirectory();
                }
            }
            // log() drops entries while this is false, so nothing is written into files that are
            // about to be deleted.
            isInitialized = false;
            File[] listFiles = configuration.getMainLogDirectory().listFiles();

            if (listFiles == null) {
                return;
            }

            for (File f : listFiles) {
                if ((keepZips && f.getName().contains(".zip"))) {
                    continue;
                } else if (f.isFile()) {
                    if (!f.delete()) {
                        // Stops at the first failed delete. The logger then stays uninitialized
                        // and both preferences keep their values until another call runs
                        // initialize.
                        return;
                    }
                }
            }
            initialize();
            setPendingExportLogsPref(false);
            setHasErrorPref(false);
        }
    }

    /**
     * Exports when the main log has content or an archive exists; otherwise it deletes the
     * leftover non-zip files.
     */
    @Override
    public void concludeLogs() {

        if (configuration.getMainLogFile().length() > 0 || isArchivedLogAvailable()) {
            addMessageLogsToNetworkQueue();
        } else {
            clearLogs(false, true);
        }
    }

    /**
     * Runs on the network queue thread through LogRunnableClass. It picks archive-only mode when
     * the log is empty and a "tlog_" zip exists. A non-empty log always takes the full path, which
     * merges any old archive into a new zip.
     */
    @Override
    public void concludeLogsBlocking() {

        synchronized (syncExp2) {
            boolean noMessages = false;

            if (configuration.getMainLogFile().length() == 0) {
                noMessages = true;
            }
            boolean onlyArchiveAvailable = isArchivedLogAvailable();

            if (!noMessages || onlyArchiveAvailable) {

                String toastMessage = "";
                boolean shouldExport = shouldExport();

                boolean onWifi = TUConnectionInformation.isOnWifi(configuration.getContext(),
                        TNAT_INTERNAL_Globals.getConfiguration().enableEthernetAsWiFi);


                if (onWifi && shouldExport) {

                    isExporting = true;


                    if (noMessages && onlyArchiveAvailable) {
                        uploadLogsBlocking(true);
                    } else {
                        uploadLogsBlocking(false);
                    }


                    // Clearing this releases the guard in addMessageLogsToNetworkQueue, so a later
                    // concludeLogs can queue a new export.
                    isExporting = false;

                } else {

                    isExporting = false;

                    toastMessage = "Connect to Wifi To Upload Error Logs";
                    setPendingExportLogsPref(true);
                    logToConsole(TUBaseLogCode.WARNING.low, "TULog", toastMessage);
                }
            } else {
                isExporting = false;
            }
        }
    }

    /**
     * Mirrors addMessageLogsToNetworkQueue but queues ExportLogRunnable, takes no lock of its own
     * and does not set the pending-export preference when it cannot export.
     */
    public void doWifiExport(boolean onlyArchiveAvailable) {

        String toastMessage = "";
        boolean shouldExport = shouldExport();

        boolean onWifi = TUConnectionInformation.isOnWifi(configuration.getContext(),
                TNAT_INTERNAL_Globals.getConfiguration().enableEthernetAsWiFi);

        if (onWifi && shouldExport) {
            if (!isExporting) {
                isExporting = true;

                try {

                    TUNetworkQueue_Controller.acceleratedNetworkOperation(new ExportLogRunnable(onlyArchiveAvailable), "_E_LSDK");
                } catch (Exception e) {
                    outputToConsoleLog(e);

                }
            }
        } else {
            String failureMsg = "Unable to export at this time";

            if (!onWifi) {
                failureMsg = "Connect to Wifi To Upload Error Logs";
            }
            toastMessage = failureMsg;

            logToConsole(TUBaseLogCode.WARNING.low, "TULog", toastMessage);
        }
    }

    /**
     * An empty log with no archive only clears non-zip files. Otherwise it exports, in
     * archive-only mode exactly when the log is empty and an archive exists.
     */
    @Override
    public void exportAndClearLogs() {

        synchronized (syncExp1) {
            boolean noMessages = false;

            if (configuration.getMainLogFile().length() == 0) {
                noMessages = true;
            }
            boolean onlyArchiveAvailable = isArchivedLogAvailable();

            if (noMessages && !onlyArchiveAvailable) {
                clearLogs(false, true);
            } else {
                doWifiExport(noMessages && onlyArchiveAvailable);
            }
        }
    }

    /**
     * Requires both "tlog_" and ".zip" in the name, a narrower test than findArchivedLog, which
     * matches by extension alone.
     */
    public boolean isArchivedLogAvailable() {
        File[] listFiles = configuration.getMainLogDirectory().listFiles();

        if (listFiles == null) {
            return false;
        }

        for (File f : listFiles) {
            if (f.getName().contains("tlog_") && f.getName().contains(".zip")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Joins all lines without separators before parsing. A missing file or invalid JSON returns
     * null.
     */
    public JSONObject loadDeviceInformation() {
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(e_2.a_2.a(new FileInputStream(configuration.getMainDeviceInfoFile()), configuration.getMainDeviceInfoFile()), "UTF-8"));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            JSONObject deviceInformation = new JSONObject(sb.toString());
            return deviceInformation;
        } catch (Exception e) {
            outputToConsoleLog(e);
            return null;
        } finally {
            TUUtilityFunctions.ioStreamSafeClose(br);
        }
    }

    /**
     * Turns each non-empty line into an object with a nested location. For example,
     * "1000|2|boom||Foo|0.0|0.0|0.0|X" gives timestamp 1000, code 2, message "boom", stackTrace
     * "", className "Foo", appState "X" and zero coordinates. Any malformed line, such as a
     * non-numeric field or fewer than nine fields, makes the whole method return null instead of
     * skipping that line. An empty file also returns null.
     */
    public JSONArray loadMessages() {

        JSONArray messages = new JSONArray();

        // This starting value appears in the error message only if reading fails before the first
        // line is read.
        String line = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(e_2.a_2.a(new FileInputStream(configuration.getMainLogFile()), configuration.getMainLogFile()), "UTF-8"));

            while ((line = br.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }

                String[] jsonLine = line.split("\\|");

                Map<String, Object> toObjectMap = new HashMap<String, Object>();

                // header
                toObjectMap.put("timestamp", Long.parseLong(jsonLine[0]));
                toObjectMap.put("code", Integer.parseInt(jsonLine[1]));
                toObjectMap.put("message", jsonLine[2]);
                toObjectMap.put("stackTrace", jsonLine[3]);
                toObjectMap.put("className", jsonLine[4]);
                toObjectMap.put("appState", jsonLine[8]);

                // location
                Map<String, Object> locationObj = new HashMap<String, Object>();
                locationObj.put("latitude", Double.parseDouble(jsonLine[5]));
                locationObj.put("longitude", Double.parseDouble(jsonLine[6]));
                locationObj.put("altitude", Double.parseDouble(jsonLine[7]));
                toObjectMap.put("location", new JSONObject(locationObj));

                messages.put(new JSONObject(toObjectMap));
            }

            if (messages.length() == 0) {
                return null;
            }
            return messages;

        } catch (Exception e) {

            logToConsole(TUBaseLogCode.ERROR.low, TAG, "Problem reading json line: " + e.getMessage() + " [" + line + "]");

            return null;
        } finally {
            TUUtilityFunctions.ioStreamSafeClose(br);
        }
    }

    /**
     * Entries made while uninitialized are dropped. Errors and warnings schedule a write at once,
     * and so does any entry once the directory reaches the soft limit. Only errors or the soft
     * limit also request an export, so a warning at 100 KB is written but not exported. Other
     * entries under the soft limit are only added to logBuffer here, with no write scheduled.
     */
    @Override
    public void log(int code, String className, String message, String stackTrace) {


        synchronized (syncLog) {
            if (isInitialized) {

                char NEW_LINE = '\n';

                boolean isError = TUBaseLogCode.isError(code);

                boolean isWarning = TUBaseLogCode.isWarning(code);

                long timeInMillis = System.currentTimeMillis();

                String logMessage = "";

                if (stackTrace == null) {
                    stackTrace = "";
                }

                try {
                    String newLineSysProperty = null;

                    newLineSysProperty = System.getProperty("line.separator");

                    if (newLineSysProperty == null) {
                        newLineSysProperty = String.valueOf(NEW_LINE);
                    }

                    // one log entry per line
                    if (stackTrace.contains(newLineSysProperty)) {
                        stackTrace =
                                stackTrace.replace(newLineSysProperty, " ");
                    }
                } catch (Exception e) {

                    message = message + " + " +
                            "(Error getting sys property-NEW_LINE: "
                            + System.getProperty("line.separator") + ")";
                }

                if (message != null) {
                    // Pipes would shift the fields that loadMessages splits on, and CR or LF would
                    // break the one-line-per-entry rule.
                    message = message.replace("|", " ").replace("\r", " ").replace("\n", " ");
                }

                String appState = TUEnums.APP_STATE
                        .fromValue(TNAT_SDK_BackgroundCheck.getAppState())
                        .getStringRep();

                logMessage =
                        String.format(MESSAGE_FORMAT, timeInMillis, code, message,
                                stackTrace, className,
                                "0.0",
                                "0.0",
                                "0.0",
                                appState);

                // Real coordinates replace the zeros only for errors, and only when all three
                // differ from the default error code.
                if (isError) {

                    double lat = TUGooglePlayLocationServices.getLastKnownLatitude();
                    double lon = TUGooglePlayLocationServices.getLastKnownLongitude();
                    double alt = TUGooglePlayLocationServices.getLastKnownAltitude();

                    if (lat != T_StaticDefaultValues.getDefaultErrorCode()
                            && lon != T_StaticDefaultValues.getDefaultErrorCode()
                            && alt != T_StaticDefaultValues.getDefaultErrorCode()) {

                        logMessage =
                                String.format(MESSAGE_FORMAT, timeInMillis, code, message,
                                        stackTrace, className,
                                        lat,
                                        lon,
                                        alt,
                                        appState);
                    }
                }

                // Read once so that the hard-limit check and the write trigger see the same value.
                long directorySize = logDirectorySize;
                if (directorySize >= HARDDIRLIMIT) {
                    isHardLimitReached = true;
                }
                if (logBuffer == null) {
                    logBuffer = new TULogBuffer();
                }
                logBuffer.addNewLog(logMessage);

                if (directorySize >= SOFTDIRLIMIT || isError || isWarning) {

                    try {
                        TNAT_INTERNAL_Globals.getGeneralThreadExecutor().execute(new LogRecorderRunnable(logBuffer.extractErrorLog(), directorySize >= SOFTDIRLIMIT || isError, isError));

                    } catch (Exception e) {
                        outputToConsoleLog(e);
                    }
                }
                logToConsole(code, className, message);
            } else {

                logToConsole(TUBaseLogCode.INFO.low, TAG, "TULogger not initialized correctly.  Logging disabled.");
            }
        }
    }

    /**
     * Called by MyTask once the waiting period ends; re-enables export and resets the failure
     * count.
     */
    public void resetExportStats() {
        startUpExport();
        exportFailCount = 0;
    }

    /**
     * The in-memory flag is set even when persisting it to preferences fails.
     */
    public void setHasErrorPref(boolean hasError) {
        this.hasError = hasError;
        Context context = configuration.getContext();
        if (context != null) {
            try {
                TUConfiguration.setValueFromPreferenceKey(context,
                        "GetHasErrorInLogs", String.valueOf(hasError));
            } catch (Exception e) {

                l0_2.b(TAG, e.getMessage());
            }
        }
    }

    /**
     * Stored as the text "true" or "false".
     */
    public void setPendingExportLogsPref(boolean pendingExportLogs) {

        Context context = configuration.getContext();
        if (context != null) {
            try {

                TUConfiguration.setValueFromPreferenceKey(context,
                        "sharedPreferencePendingExportLogs",
                        String.valueOf(pendingExportLogs));
            } catch (Exception e) {

                l0_2.b(TAG, e.getMessage());
            }
        }
    }

    /**
     * This has side effects. At the failure limit it disables export and starts the one-hour
     * timer; while disabled it returns false; otherwise it re-enables export.
     */
    public boolean shouldExport() {

        if (!shouldExport) {
            return false;
        }
        // With the default of three, the third consecutive failure makes the next call disable
        // export for exportWaitingPeriod.
        if (exportFailCount >= getNumberOfConsecutiveExportsToAttempt()) {

            return shutDownExport();
        }

        return startUpExport();
    }

    /**
     * Writes the JSON beside the main log as "<main log path>_<millis>", so "/dir/main" at 5000 ms
     * gives "/dir/main_5000". It then deletes the main log and device info files. It either adds
     * the JSON to the existing archive and renames that archive to "/dir/main_5000.zip", or zips
     * the whole directory into that name. A null JSON returns null before anything is deleted.
     */
    public File smartZipDirectory() {
        String bareJsonFilePath;
        File bareJsonFile = null;

        try {
            bareJsonFilePath = configuration.getMainLogFile().getAbsolutePath() + "_" + System.currentTimeMillis();

            JSONObject jsonToSend;

            jsonToSend = getJSONToSend();

            // Null when device info or messages cannot be loaded, which leaves the log files
            // untouched.
            if (jsonToSend == null) {
                return null;
            }

            if (!isHardLimitReached || greaterThanZeroMessages(jsonToSend)) {
                Writer fw = null;
                try {
                    bareJsonFile = new File(bareJsonFilePath);
                    fw = new BufferedWriter(new OutputStreamWriter(i_2.a_2.a(new FileOutputStream(bareJsonFile), bareJsonFile), "UTF-8"));

                    fw.write(jsonToSend.toString());
                    fw.flush();
                } catch (Exception e) {
                    // a failed write keeps the main log for a later export
                    if (bareJsonFile != null && bareJsonFile.isFile() && !bareJsonFile.delete()) {
                        l0_2.d(TAG, "Could not delete file");
                    }
                    outputToConsoleLog(e);
                    return null;
                } finally {
                    TUUtilityFunctions.ioStreamSafeClose(fw);
                }
            }

        } catch (Exception e) {
            l0_2.b(TAG, "Exception in smartZipDirectory(): " + e.getMessage());
            outputToConsoleLog(e);

            return null;
        }

        // Device info is deleted along with the log, so callers must run initialize afterwards to
        // recreate it before log() works again.
        try {
            if (!configuration.getMainLogFile().delete()) {
                l0_2.d(TAG, "Could not delete main config file");
            }
            if (!configuration.getMainDeviceInfoFile().delete()) {
                l0_2.d(TAG, "Could not delete main info file");
            }

            String zipFilePath = bareJsonFilePath + ".zip";
            File zipFile = new File(zipFilePath);

            File oldZipFile = findArchivedLog();

            if (oldZipFile != null) {
                TUUtilityFunctions.addFilesToExistingZip(oldZipFile, bareJsonFile, 0);

                if (!oldZipFile.renameTo(zipFile)) {
                    l0_2.d(TAG, "Could not rename oldZipFile");
                }
            } else {
                TUUtilityFunctions.zipDirectory(configuration.getMainLogDirectory(), zipFile);
            }

            if (bareJsonFile != null && bareJsonFile.exists()) {
                if (!bareJsonFile.delete()) {
                    l0_2.d(TAG, "Could not delete jsonFile");
                }
            }

            // Returns null when neither the rename nor zipDirectory produced the target file.
            if (!zipFile.exists()) {
                return null;
            }
            return zipFile;
        } catch (IOException e) {
            l0_2.b(TAG, "IOException in smartZipDirectory(): " + e.getMessage());
            outputToConsoleLog(e);

            return null;
        } catch (Exception e) {
            l0_2.b(TAG, "Exception in smartZipDirectory(): " + e.getMessage());
            outputToConsoleLog(e);

            return null;
        }
    }

    private int getNumberOfConsecutiveExportsToAttempt() {
        return numberOfConsecutiveExportsToAttempt;
    }

    public int getExportFailCount() {
        return exportFailCount;
    }

    /**
     * Returns the cached flag, which is restored from preferences at construction and set by
     * LogRecorderRunnable after an error is written.
     */
    public boolean isErrorInLog() {
        return hasError;
    }

    /**
     * No range check: zero or less makes the next shouldExport call disable export even with no
     * failures, since 0 >= 0.
     */
    public void setNumberOfConsecutiveExportsToAttempt(int numberOfConsecutiveExportsToAttempt) {
        this.numberOfConsecutiveExportsToAttempt = numberOfConsecutiveExportsToAttempt;
    }



    /**
     * Static, so it reaches the logger only through thisLogger and does nothing when that is null.
     */
    public static class LogRunnableClass implements Runnable {
        @Override
        public void run() {
            if (thisLogger != null) {
                thisLogger.concludeLogsBlocking();
            }
        }
    }

    /**
     * Created only by startExportTimer, and runs once on the Timer thread.
     */
    public class MyTask extends TimerTask {

        private MyTask() {
        }

        @Override
        public void run() {

            resetExportStats();
            this.cancel();
        }

    }

    /**
     * export is true for errors or a directory at the soft limit, and isError marks that the batch
     * contained an error.
     */
    public class LogRecorderRunnable implements Runnable {
        private List<String> list;
        private boolean export;
        private boolean isError;

        public LogRecorderRunnable(List<String> strings, boolean exp, boolean isError) {
            export = exp;
            this.isError = isError;
            this.list = strings;
        }

        @Override
        public void run() {

            FileOutputStream fos = null;
            OutputStreamWriter isr = null;

            try {
                fos = i_2.a_2.b(new FileOutputStream(configuration.getMainLogFile(), true), configuration.getMainLogFile(), true);
                isr = new OutputStreamWriter(fos, "UTF-8");
                boolean success = false;
                BufferedWriter bw = new BufferedWriter(isr);

                try {
                    if (!isHardLimitReached) {
                        for (int i = 0; i < list.size(); i++) {
                            bw.write(list.get(i) + "\n");
                            logDirectorySize += list.get(i).length() + 1;
                        }
                    }

                    success = true;
                } catch (Exception e) {
                    outputToConsoleLog(e);
                } finally {
                    try {
                        bw.close();
                    } catch (Exception e) {

                    }
                }

                if (success) {
                    if (isError) {

                        setHasErrorPref(true);
                    }

                    if (export) {
                        concludeLogs();
                    }
                }
            } catch (Exception e) {
                outputToConsoleLog(e);

            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                }
                try {
                    if (isr != null) {
                        isr.close();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Driven by doWifiExport. On success it resets exportFailCount, and on failure it adds one,
     * which is what shouldExport compares with the failure limit.
     */
    public class ExportLogRunnable implements Runnable {

        private boolean onlyArchiveAvailable;

        public ExportLogRunnable(boolean onlyArchiveAvailable) {
            this.onlyArchiveAvailable = onlyArchiveAvailable;
        }

        @Override
        public void run() {
            try {
                isExporting = true;
                boolean success = parseAndUploadLogs(onlyArchiveAvailable);

                // Recreates the device info file and recomputes the directory size after the clear
                // and zip steps delete files.
                initialize();

                isExporting = false;

                if (!success) {
                    logToConsole(TUBaseLogCode.ERROR.low, "TULog", "Logs Failed to Upload Successfully");
                    exportFailCount++;
                } else {
                    logToConsole(TUBaseLogCode.INFO.low, "TULog", "Logs Uploaded Successfully");
                    exportFailCount = 0;
                }
            } catch (Exception e) {

                outputToConsoleLog(e);
            }
        }
    }

}
