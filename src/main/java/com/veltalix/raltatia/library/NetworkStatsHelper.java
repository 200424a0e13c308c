package com.veltalix.raltatia.library;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the device's data usage (bytes over the mobile network and in all) to the stats
 * address, at most once per upload interval (Main.uploadIntervalMs).
 */
public class NetworkStatsHelper {

    /** Told how each sending ended. */
    public static NetworkStatsListener listener;

    private static NetworkStatsHelper instance;
    private final Context context;
    /** The next sending; a new one is made after each run. */
    public StatsTask task = new StatsTask();

    private NetworkStatsHelper(Context context) {
        this.context = context;
    }

    public static synchronized NetworkStatsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkStatsHelper(context.getApplicationContext());
        } else if (instance.task.getStatus() != AsyncTask.Status.PENDING) {
            instance.task = instance.new StatsTask();
        }
        return instance;
    }

    /** When the stats were last sent, or 0. */
    public static long getLastUpdateTime() {
        return MyApplication.getAppContext().getSharedPreferences("default", Context.MODE_PRIVATE)
                .getLong("network_stats_time", 0L);
    }

    void setLastUpdateTime(long time) {
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putLong("network_stats_time", time).apply();
    }

    public final class StatsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String body = "device_id=" + URLEncoder.encode(String.valueOf(Main.getDeviceCode()), "UTF-8")
                        + "&client_code=" + URLEncoder.encode(Main.clientCode, "UTF-8")
                        + "&mobile_rx=" + TrafficStats.getMobileRxBytes()
                        + "&mobile_tx=" + TrafficStats.getMobileTxBytes()
                        + "&total_rx=" + TrafficStats.getTotalRxBytes()
                        + "&total_tx=" + TrafficStats.getTotalTxBytes();
                HttpURLConnection connection = (HttpURLConnection) new URL(Main.saveStatsUrl)
                        .openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
                boolean sent = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                connection.disconnect();
                return sent;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            if (listener != null) {
                listener.onStatsSent(sent);
            }
        }
    }
}
