package com.raltatia.datacollection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.core.MeasurementConfig;
import com.raltatia.datacollection.core.MeasurementRunner;
import com.raltatia.datacollection.core.MeasurementSettings;
import com.raltatia.datacollection.internal.SpeedTestResult;
import com.raltatia.datacollection.internal.SpeedTestService;
import com.raltatia.datacollection.internal.SurveyService;
import com.raltatia.datacollection.internal.SynchronousService;
import com.raltatia.datacollection.internal.UiUpdaterService;
import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.jobs.CollectionRoutineJobService;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementType;
import com.raltatia.datacollection.measurements.UiMeasurement;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.sending.SendingSettings;
import com.raltatia.datacollection.upload.DataUploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import sdk.core.collection.ipc.ISpeedTestCallback;
import sdk.core.collection.ipc.ISpeedTestService;
import sdk.core.collection.ipc.ISurveyService;
import sdk.core.collection.ipc.ISynchronousService;
import sdk.core.collection.ipc.UiUpdaterBinder;
import sdk.core.collection.setup.ValidationResult;
import sdk.core.collection.tasks.config.ConfigManager;
import sdk.core.shared.base.api.network.NetworkGeneration;
import sdk.core.shared.base.api.network.StrengthType;

/** The SDK's starters, collection-routine services and bound services, started or bound as Android does. */
@RunWith(RobolectricTestRunner.class)
public class SdkServicesTest extends SdkTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0).useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("https.proxyHost");
    }

    /** Runs the main thread until the background work (AsyncTasks) has done what is awaited. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent nextStarted(Class<?> service) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        return null;
    }

    private List<Map<String, String>> rows(String table) {
        List<Map<String, String>> rows = new ArrayList<>();
        try (Cursor c = MeasurementDatabase.getInstance().getDatabase().rawQuery("select * from " + table, null)) {
            while (c.moveToNext()) {
                Map<String, String> row = new java.util.HashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++) row.put(c.getColumnName(i), c.getString(i));
                rows.add(row);
            }
        }
        return rows;
    }

    /** The app's start through the intent starter: the configuration is fetched, the asked routine runs once. */
    @Test
    public void intentStarterFetchesTheConfigurationAndRunsTheAskedRoutine() throws Exception {
        SdkStarterIntentService.start(app, 1);
        Intent start = nextStarted(SdkStarterIntentService.class);
        Robolectric.buildService(SdkStarterIntentService.class, start).create().get().onHandleIntent(start);

        assertTrue(ConfigManager.getInstance().getServer("download").endsWith("/frog6.png"));
        Map<String, String> asked = server.store().rows("config_requests").get(0);
        assertEquals("310260", asked.get("networkId"));
        assertEquals(DataUploader.deviceId(), asked.get("device_id"));
        assertEquals("52.5", asked.get("lat"));

        Intent routine = nextStarted(CollectionRoutinesService.class);
        assertEquals(1, routine.getIntExtra("collection_routine_method", -1));
        Robolectric.buildService(CollectionRoutinesService.class, routine).create().startCommand(0, 1);
        await(() -> count(MeasurementType.CELL_SCAN) == 1);
        assertEquals("background_cell_scan", rows("cell_scan").get(0).get("NAME"));
        assertEquals(0, count(MeasurementType.DEFAULT));
    }

    /** Once the asked routine has run, the routine service stops itself. */
    @Test
    public void routineServiceStopsOnceItsRoutineRan() throws Exception {
        Intent routine = new Intent(app, CollectionRoutinesService.class).putExtra("collection_routine_method", 1);
        CollectionRoutinesService service = Robolectric.buildService(CollectionRoutinesService.class, routine).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(1, count(MeasurementType.CELL_SCAN));
    }

    /** Where the app may not start background services (targets O), the job starter runs the routine as a job, once per job. */
    @Test
    public void jobStarterRunsTheAskedRoutineAsAJob() throws Exception {
        app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.O;
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        SdkStarterJobService.schedule(app, 0);
        JobInfo starter = jobs.getPendingJob(21012019);
        SdkStarterJobService starterService = Robolectric.buildService(SdkStarterJobService.class).create().get();
        starterService.onStartJob(params(starter));
        await(() -> shadowOf(starterService).getIsJobFinished());
        assertNotNull(ConfigManager.getInstance().getConfigString());
        assertNull(nextStarted(CollectionRoutinesService.class));

        JobInfo routineJob = null;
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(CollectionRoutineJobService.class.getName())) routineJob = job;
        }
        assertEquals(0, routineJob.getExtras().getInt("extras_collection_method_routine"));
        CollectionRoutineJobService.scheduleRoutine(app, 0);
        assertEquals(3, jobs.getAllPendingJobs().size());

        CollectionRoutineJobService routineService = Robolectric.buildService(CollectionRoutineJobService.class).create().get();
        assertTrue(routineService.onStartJob(params(routineJob)));
        await(() -> shadowOf(routineService).getIsJobFinished());
        assertEquals(1, count(MeasurementType.DEFAULT));
        assertEquals("background_collection", rows("composite_measurements").get(0).get("NAME"));
        assertFalse(shadowOf(routineService).getIsRescheduleNeeded());
    }

    private static JobParameters params(JobInfo job) {
        return new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(), null, 0,
                false, false, false, null, null, null);
    }

    /** No configuration yet: the client is told why no test ran; once the SDK has started, it gets the server's result. */
    @Test
    public void boundSpeedTestReportsTheServersResult() throws Exception {
        ISpeedTestService speedTest = (ISpeedTestService) Robolectric.buildService(SpeedTestService.class).create().get().onBind(new Intent());
        List<Object> told = new ArrayList<>();
        ISpeedTestCallback callback = new ISpeedTestCallback() {
            @Override public void onResult(SpeedTestResult result) {
                told.add(result);
            }

            @Override public void onError(int errorCode) {
                told.add(errorCode);
            }
        };
        speedTest.performSpeedTest(true, callback);
        assertEquals(ValidationResult.ERROR_NO_SPEED_TEST_SERVERS, told.get(0));

        SdkStarterIntentService.start(app, -1);
        Intent start = nextStarted(SdkStarterIntentService.class);
        Robolectric.buildService(SdkStarterIntentService.class, start).create().get().onHandleIntent(start);
        byte[] file;
        try (InputStream in = new URL(ConfigManager.getInstance().getServer("download")).openStream()) {
            file = in.readAllBytes();
        }
        speedTest.performSpeedTest(true, callback);
        flushUploads();
        shadowOf(Looper.getMainLooper()).idle();
        SpeedTestResult result = (SpeedTestResult) told.get(1);
        assertTrue(result.toString(), result.hasReadLatestLatency && result.hasReadDownloadSpeed && result.hasReadUploadSpeed);
        assertEquals(file.length, result.downloadFileSize);
        assertTrue(result.downloadSpeed > 0 && result.uploadSpeed > 0);
        assertEquals(1f, result.httpSuccessRatio, 0);
        assertEquals("manual", result.instructionName);
        assertEquals("Testnet", result.networkName);
        assertEquals(52.5, result.latitude, 0);
    }

    /** A survey answer is kept at once, a location report after its delay. */
    @Test
    public void surveyReportsAreStored() throws Exception {
        connect(ConnectivityManager.TYPE_MOBILE);
        SendingSettings.SendingController.setMode(SendingSettings.SendingMode.WIFI_ONLY);
        ISurveyService survey = (ISurveyService) Robolectric.buildService(SurveyService.class).create().get().onBind(new Intent());
        survey.reportUserInput("coverage", "No signal in the lift", "52.52,13.41", " 1700000000000 ", 3);
        survey.reportLocation(2, 5000);
        assertEquals(1, count(MeasurementType.USER_INPUT));
        passTime(5000);
        List<Map<String, String>> rows = rows("user_input");
        assertEquals(2, rows.size());
        assertEquals("meteor-qoe", rows.get(0).get("NAME"));
        assertEquals("No signal in the lift", rows.get(0).get("EXTRA_TEXT"));
        assertEquals("1700000000000", rows.get(0).get("USER_TIMESTAMP"));
        assertEquals("locn-rep-post-speedtest", rows.get(1).get("NAME"));
        assertEquals("OUTDOOR", rows.get(1).get("REPORT_TYPE"));
        assertEquals("52.5", rows.get(1).get("LATITUDE"));
    }

    /** An export asked for with a delay writes the stored measurements' file when the delay has passed. */
    @Test
    public void synchronousServiceExportsAfterTheDelay() throws Exception {
        connect(ConnectivityManager.TYPE_MOBILE);
        SendingSettings.SendingController.setMode(SendingSettings.SendingMode.WIFI_ONLY);
        ISynchronousService sync = (ISynchronousService) Robolectric.buildService(SynchronousService.class).create().get().onBind(new Intent());
        sync.setAutoExport(true);
        assertTrue(ExportSettings.isAutoExportEnabled());
        assertNull(sync.getConfig());
        new MeasurementRunner(new UiMeasurement()).perform(new MeasurementConfig("ui", MeasurementSettings.Mode.EMPTY, null, false));
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        sync.exportWithDelay(10);
        passTime(9000);
        flushUploads();
        assertFalse(downloads.exists() && downloads.list().length > 0);
        passTime(1000);
        flushUploads();
        String[] files = downloads.list();
        assertEquals(1, files.length);
        assertTrue(files[0].startsWith("measurements_composite_measurements_"));
    }

    /** A registered listener gets each UI measurement's fields until the service is gone. */
    @Test
    public void uiUpdaterRelaysTheUiMeasurementToItsListeners() {
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(inService);
        ServiceController<UiUpdaterService> controller = Robolectric.buildService(UiUpdaterService.class).create();
        List<UiFieldsForOs> got = new ArrayList<>();
        ((UiUpdaterBinder) controller.get().onBind(new Intent())).addListener(got::add);
        MeasurementRunner ui = new MeasurementRunner(new UiMeasurement());
        ui.perform(new MeasurementConfig("ui_update_routine", MeasurementSettings.Mode.EMPTY, null, false));
        UiFieldsForOs fields = got.get(0);
        assertEquals(-90, fields.mSignalStrengthDbm);
        assertEquals("LTE", fields.mNetworkTypeDetailed);
        assertEquals(NetworkGeneration.FOUR_G, fields.getNetworkGeneration());
        assertEquals(StrengthType.RSRP, fields.getStrengthType());
        assertEquals(310, fields.getMcc());
        assertEquals("Testnet", fields.getNetworkName());
        assertEquals(52.5, fields.getLatitude(), 0);

        controller.destroy();
        ui.perform(new MeasurementConfig("ui_update_routine", MeasurementSettings.Mode.EMPTY, null, false));
        assertEquals(1, got.size());
    }
}
