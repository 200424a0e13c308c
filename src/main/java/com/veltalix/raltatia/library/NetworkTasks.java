package com.veltalix.raltatia.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.veltalix.raltatia.library.signal.SignalConverter;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

import java.net.URL;

/**
 * The network jobs run away from the screens.
 */
public class NetworkTasks {

    /** Told, on the main thread, of the row a background speed test was stored in. */
    public interface SpeedTestListener {
        void onSpeedTestStored(long rowId);
    }

    /**
     * The background speed test (BGSpeedTestService): the Speed tab's test without its screen
     * (the ping, then the download of its test file and the upload, through SpeedTestTask's
     * transfers), stored as a test the user did not start (test_type 1). Off Wi-Fi it may use a
     * sixth of the plan, as the tab's tests the user did not start.
     */
    public class SpeedTestTask extends AsyncTask<Void, Void, Long> {

        private final SpeedTestListener listener;
        private final Context context;

        public SpeedTestTask(SpeedTestListener listener, Context context) {
            this.listener = listener;
            this.context = context.getApplicationContext();
        }

        @Override
        protected Long doInBackground(Void... none) {
            NetworkInfo active = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            int networkType = active == null ? 0 : active.getType();
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                Tab_SpeedTest.dataLimit = Long.MAX_VALUE;
            } else {
                PlanStats.load(context);
                Tab_SpeedTest.dataLimit = PlanStats.planLimit < 0 ? 512L * 1024L : PlanStats.planLimit / 6L;
            }
            try {
                if (Tab_SpeedTest.testUrl == null)
                    Tab_SpeedTest.testUrl = new URL("http://d11qof99tjkti7.cloudfront.net/frog6.png");
            } catch (Exception e) {
            }
            Tab_SpeedTest.downloadSpeed = -1;
            Tab_SpeedTest.resetUploadSpeed();
            Tab_SpeedTest.downloadBytes = 0;
            Tab_SpeedTest.uploadBytes = 0;
            Tab_SpeedTest.pingMs = Tab_SpeedTest.measurePing();
            com.veltalix.raltatia.library.SpeedTestTask transfers = new com.veltalix.raltatia.library.SpeedTestTask(null);
            int answered = (Tab_SpeedTest.pingMs < 0 ? 0 : 1) + (transfers.download() ? 1 : 0) + (transfers.upload() ? 1 : 0);

            SignalConverter signal = Tab_Overview.signalData;
            DeviceInfo device = new DeviceInfo(context);
            long now = System.currentTimeMillis();
            SpeedTestDatabase database = SpeedTestDatabase.getInstance(context);
            database.open();
            long rowId = database.insertResult(networkType + "", Tab_SpeedTest.pingMs + "", Tab_SpeedTest.downloadSpeed + "",
                    Tab_SpeedTest.uploadSpeed + "", signal.getAsu() + "", signal.getGsmStrength() + "",
                    signal.getConnectionType() + "", signal.getCdmaStrength() + "", DisplayState.getSignalReading() + "",
                    signal.getEvdoStrength() + "", signal.getEvdoBer() + "", signal.getEvdoSnr() + "",
                    device.getDeviceId() + "", device.getSimId() + "", device.getSubscriberId() + "",
                    device.getAndroidVersion() + "", device.isWifiEnabled() ? "1" : "0", device.isGpsEnabled() + "",
                    device.getGpsSet() + "", device.getGpsProviders() + "", device.getWifiInfo() + "",
                    device.getNetworkProviders() + "", signal.getGsmLac() + "", signal.getGsmCid() + "",
                    signal.getGsmNeighbors() + "", signal.getCdmaNid() + "", signal.getCdmaSid() + "",
                    signal.getCdmaBsid() + "", signal.getEvdoArea() + "", signal.getLteStrength() + "",
                    signal.getLteCqi() + "", signal.getLteRsrpSnr() + "", signal.getNeighbors() + "", now + "", "0",
                    answered / 3f + "", "0", "", 1, signal.getCellDetails());
            database.close();
            // Background_scan times the next test from this one.
            context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                    .putLong("last_bg_speedtes_time", now).apply();
            return rowId;
        }

        @Override
        protected void onPostExecute(Long rowId) {
            if (listener != null)
                listener.onSpeedTestStored(rowId);
        }
    }
}
