package sdk.core.collection.tasks;

import com.raltatia.datacollection.internal.SpeedTestResult;
import com.raltatia.datacollection.upload.BackgroundExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;

import sdk.core.collection.tasks.config.ConfigManager;
import sdk.core.shared.base.api.security.CryptoProvider;

/**
 * A speed test against the servers of the SDK's configuration, on the SDK's background thread:
 * PINGS timed requests to the latency server (the median kept), the download of the download
 * server's file and an upload of UPLOAD_SIZE bytes to the upload server, each timed to a speed in
 * kbit/s (bits per ms). A part that got no answer is marked unread in the result.
 */
public class SpeedTestTask {
    static final int PINGS = 3;
    static final int UPLOAD_SIZE = 256 * 1024;

    public ResultHandlerWrapper resultHandler;
    public CryptoProvider crypto;

    public void perform(final TaskConfig config) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                resultHandler.onResult(SpeedTestTask.this.run(config));
            }
        });
    }

    SpeedTestResult run(TaskConfig config) {
        ConfigManager servers = ConfigManager.getInstance();
        SpeedTestResult result = new SpeedTestResult();
        result.instructionName = config.name;
        result.downloadHost = servers.getServer("download");
        result.uploadHost = servers.getServer("upload");
        result.downloadThreadCount = result.uploadThreadCount = 1;
        int answered = 0;

        long[] pings = new long[PINGS];
        int pinged = 0;
        for (int i = 0; i < PINGS; i++) {
            long start = System.currentTimeMillis();
            if (request(servers.getServer("latency"), null) >= 0) {
                pings[pinged++] = System.currentTimeMillis() - start;
            }
        }
        if (pinged > 0) {
            Arrays.sort(pings, 0, pinged);
            result.minMedianLatency = (int) pings[pinged / 2];
            result.hasReadLatestLatency = true;
        }
        answered += pinged;

        long start = System.currentTimeMillis();
        long read = request(result.downloadHost, null);
        if (read > 0) {
            result.downloadTestDuration = Math.max(1, System.currentTimeMillis() - start);
            result.downloadFileSize = read;
            result.downloadSpeed = result.trimmedDownloadSpeed = read * 8 / result.downloadTestDuration;
            result.hasReadDownloadSpeed = true;
            answered++;
        }

        byte[] upload = new byte[UPLOAD_SIZE];
        new Random().nextBytes(upload);
        start = System.currentTimeMillis();
        if (request(result.uploadHost, upload) >= 0) {
            result.uploadTestDuration = Math.max(1, System.currentTimeMillis() - start);
            result.uploadFileSize = UPLOAD_SIZE;
            result.uploadSpeed = result.trimmedUploadSpeed = UPLOAD_SIZE * 8L / result.uploadTestDuration;
            result.hasReadUploadSpeed = true;
            answered++;
        }
        result.httpSuccessRatio = answered / (float) (PINGS + 2);
        return result;
    }

    /** A GET, or a POST of body; the bytes read, or -1 when it got no answer. */
    static long request(String url, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            long read = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream()) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    read += n;
                }
            }
            return read;
        } catch (IOException e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
