/*
 * Stand-in for ExoPlayer's SimpleExoPlayer (not served), with the public names of ExoPlayer
 * 2.12-2.13. It decodes and renders nothing: prepare() downloads the media item over HTTP on a
 * loading thread, and the player reports on the thread that built it, as ExoPlayer does:
 * BUFFERING at once, READY with the first bytes, a bandwidth estimate for each chunk read, ENDED
 * at the end of the stream; a failed load is an error, after which the player is IDLE.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private static final int CHUNK = 64 * 1024;

    public static final class Builder {
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();
    private MediaItem mediaItem;
    private int state = STATE_IDLE;
    private volatile long contentLength = -1;
    private volatile long loaded;
    private volatile boolean released;
    private volatile HttpURLConnection connection;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public void prepare() {
        setState(STATE_BUFFERING);
        final String uri = mediaItem.uri;
        new Thread(() -> load(uri), "ExoPlayer:Loader").start();
    }

    /** Nothing is rendered, so playing adds nothing to loading. */
    public void play() {
    }

    public int getBufferedPercentage() {
        long length = contentLength;
        return length <= 0 ? 0 : (int) Math.min(100, loaded * 100 / length);
    }

    public void release() {
        released = true;
        HttpURLConnection loading = connection;
        if (loading != null) {
            loading.disconnect();
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void load(String uri) {
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Response code: " + code);
                }
                contentLength = connection.getContentLengthLong();
                byte[] buffer = new byte[CHUNK];
                long totalBytes = 0, totalMs = 0, chunkStart = System.currentTimeMillis();
                int chunk = 0;
                try (InputStream in = connection.getInputStream()) {
                    for (int n; !released && (n = in.read(buffer, chunk, CHUNK - chunk)) >= 0; ) {
                        if (loaded == 0 && n > 0) post(() -> setState(STATE_READY));
                        loaded += n;
                        chunk += n;
                        if (chunk == CHUNK) {
                            long now = System.currentTimeMillis();
                            totalBytes += chunk;
                            totalMs += now - chunkStart;
                            estimate((int) (now - chunkStart), chunk, totalBytes * 8000 / Math.max(1, totalMs));
                            chunk = 0;
                            chunkStart = now;
                        }
                    }
                }
                if (chunk > 0) {
                    long now = System.currentTimeMillis();
                    estimate((int) (now - chunkStart), chunk, (totalBytes + chunk) * 8000 / Math.max(1, totalMs + now - chunkStart));
                }
                post(() -> setState(STATE_ENDED));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            post(() -> {
                ExoPlaybackException error = ExoPlaybackException.createForSource(e);
                for (EventListener listener : listeners) listener.onPlayerError(error);
                setState(STATE_IDLE);
            });
        }
    }

    private void estimate(int loadMs, long bytes, long bitrate) {
        post(() -> {
            AnalyticsListener.EventTime time = new AnalyticsListener.EventTime(SystemClock.elapsedRealtime());
            for (AnalyticsListener listener : analyticsListeners) listener.onBandwidthEstimate(time, loadMs, bytes, bitrate);
        });
    }

    private void post(Runnable event) {
        handler.post(() -> {
            if (!released) event.run();
        });
    }

    private void setState(int state) {
        if (this.state == state) return;
        this.state = state;
        for (EventListener listener : listeners) listener.onPlaybackStateChanged(state);
    }
}
