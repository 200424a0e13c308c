/*
 * Bound IPC service that turns calls from another process into one-off CORE_X_REPORT measurement
 * tasks. reportUserInput packs a category, free text, map pin, timestamp and metrics ids into a
 * UserInputMeasurement. reportLocation builds one that holds only a report type and schedules it
 * after a delay. Each call creates its own measurement, TaskConfig and SingleMeasurementTask, then
 * starts it immediately.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.raltatia.datacollection.util.DataCollectionInitializer;

import sdk.core.collection.ipc.ISurveyService;
import sdk.core.collection.tasks.SingleMeasurementTask;
import sdk.core.collection.tasks.TaskConfig;
import sdk.core.collection.tasks.TaskType;
import sdk.core.collection.tasks.measurements.UserInputMeasurement;

public class SurveyService extends Service {

    public ISurveyService.Stub binder = new ISurveyService.Stub() {

        @Override
        public void reportUserInput(String category, String extraText, String mapPin, String timestamp, int metricsIds) {
            UserInputMeasurement userInputTask = new UserInputMeasurement();
            // A null or empty timestamp is stored as null and any other is trimmed. For example, "
            // " is not empty, so it is trimmed to an empty string rather than becoming null.
            if (!TextUtils.isEmpty(timestamp)) {
                timestamp = timestamp.trim();
            } else {
                timestamp = null;
            }
            if (category != null && !category.isEmpty() && extraText != null && !extraText.isEmpty() &&
                    metricsIds > 0 &&
                    mapPin != null && !mapPin.isEmpty()) {
            }
            // The values are copied as given; only the timestamp has been normalised.
            userInputTask.category = category;
            userInputTask.extraText = extraText;
            userInputTask.metricsIds = metricsIds;
            userInputTask.mapPin = mapPin;
            userInputTask.timestamp = timestamp;

            // The third argument is true here, in the position where SpeedTestService passes the
            // caller's isUserInitiated flag.
            TaskConfig userInputMeteorTask = new TaskConfig("meteor-qoe", TaskType.CORE_X_REPORT, true);
            SingleMeasurementTask userInputTaskDelay = new SingleMeasurementTask(userInputTask);
            userInputTaskDelay.perform(userInputMeteorTask);
        }

        @Override
        public void reportLocation(int reportTypeValue, long milliSecDelay) {
            UserInputMeasurement userInputTask = new UserInputMeasurement();
            // The integer sent across IPC is mapped back to a ReportType enum through
            // ReportType.from.
            userInputTask.reportType = UserInputMeasurement.ReportType.from(reportTypeValue);

            TaskConfig userInputMeteorTask = new TaskConfig("locn-rep-post-speedtest", TaskType.CORE_X_REPORT, true);
            // The caller's delay, in milliseconds, postpones the run through the task config
            // rather than by blocking this binder call.
            userInputMeteorTask.delayMs = milliSecDelay;
            SingleMeasurementTask userInputTaskDelay = new SingleMeasurementTask(userInputTask);
            userInputTaskDelay.perform(userInputMeteorTask);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        DataCollectionInitializer.initialize(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
