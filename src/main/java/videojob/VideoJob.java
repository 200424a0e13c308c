package videojob;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.raltatia.datacollection.measurements.MeasurementResult;
import com.raltatia.datacollection.measurements.MeasurementType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sdk.Job;
import sdk.collection.core.common.device.model.DbField;
import sdk.support.android.common.data.values.ContentValuesUtils;
import videoconfig.VideoConfig;
import videoconfig.VideoConfigQuality;

/**
 * The VIDEO job: streams the config's first quality into a player its listener makes, until the
 * stream ends, fails or has played the config's longest time, and measures it. Like a manual
 * report it is its own result, one video_test row: when it started, how long the stream took to
 * start, the bytes loaded and the throughput, or the error that stopped it.
 */
public class VideoJob extends MeasurementResult implements Job {

    public enum Field implements DbField {
        TIME(Long.class),
        QUALITY(String.class),
        URL(String.class),
        START_TIME_MS(Long.class),
        DURATION_MS(Long.class),
        BYTES(Long.class),
        THROUGHPUT_KBPS(Long.class),
        ERROR(String.class);

        public final Class type;

        Field(Class type) {
            this.type = type;
        }

        @Override public String getName() {
            return name();
        }

        @Override public Class getType() {
            return type;
        }

        @Override public int getVersionAdded() {
            return 3079000;
        }
    }

    public transient VideoTestListener videoTestListener;
    public transient Looper callbackLooper;
    public VideoConfig videoConfig;

    final Map<Field, Object> values = new EnumMap<>(Field.class);
    private long loadedBytes, loadMs;

    @Override public String jobType() {
        return "VIDEO";
    }

    @Override public MeasurementType type() {
        return MeasurementType.VIDEO;
    }

    /** Blocks until the test is over; a test interrupted before then has no result. */
    @Override public List<VideoJob> take(Context context, String name) {
        this.name = name;
        VideoConfigQuality quality = videoConfig.qualities.get(0);
        values.put(Field.TIME, System.currentTimeMillis());
        values.put(Field.QUALITY, quality.quality);
        values.put(Field.URL, quality.url);
        Handler callbacks = new Handler(callbackLooper);
        CountDownLatch over = new CountDownLatch(1);
        SimpleExoPlayer[] player = new SimpleExoPlayer[1];
        long[] prepared = new long[1];
        callbacks.post(new Runnable() {
            @Override public void run() {
                player[0] = videoTestListener.createPlayer();
                player[0].addListener(new Player.EventListener() {
                    @Override public void onPlaybackStateChanged(int state) {
                        synchronized (VideoJob.this) {
                            if (state == Player.STATE_READY && !values.containsKey(Field.START_TIME_MS)) {
                                values.put(Field.START_TIME_MS, System.currentTimeMillis() - prepared[0]);
                            }
                        }
                        videoTestListener.onPlaybackStateChanged(state);
                        if (state == Player.STATE_ENDED) over.countDown();
                    }

                    @Override public void onPlayerError(ExoPlaybackException error) {
                        synchronized (VideoJob.this) {
                            values.put(Field.ERROR, String.valueOf(error.getMessage()));
                        }
                        over.countDown();
                    }
                });
                player[0].addAnalyticsListener(new AnalyticsListener() {
                    @Override public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
                        long kbps;
                        synchronized (VideoJob.this) {
                            loadedBytes += totalBytesLoaded;
                            loadMs += totalLoadTimeMs;
                            kbps = throughputKbps();
                        }
                        videoTestListener.onProgress(player[0].getBufferedPercentage(), kbps);
                    }
                });
                prepared[0] = System.currentTimeMillis();
                player[0].setMediaItem(MediaItem.fromUri(quality.url));
                player[0].prepare();
                player[0].play();
            }
        });
        boolean interrupted = false;
        try {
            over.await(videoConfig.maxDurationMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            interrupted = true;
        }
        callbacks.post(new Runnable() {
            @Override public void run() {
                if (player[0] != null) player[0].release();
            }
        });
        if (interrupted) {
            return Collections.emptyList();
        }
        synchronized (this) {
            values.put(Field.DURATION_MS, System.currentTimeMillis() - (Long) values.get(Field.TIME));
            values.put(Field.BYTES, loadedBytes);
            values.put(Field.THROUGHPUT_KBPS, throughputKbps());
        }
        return Collections.singletonList(this);
    }

    /** The bits loaded per millisecond of loading; a load under a millisecond counts as one. */
    private long throughputKbps() {
        return loadedBytes * 8 / Math.max(1, loadMs);
    }

    public synchronized long getThroughputKbps() {
        return (Long) values.get(Field.THROUGHPUT_KBPS);
    }

    public synchronized Long getStartTimeMs() {
        return (Long) values.get(Field.START_TIME_MS);
    }

    /** Why the stream failed, or null. */
    public synchronized String getError() {
        return (String) values.get(Field.ERROR);
    }

    @Override public synchronized ContentValues fillContentValues(ContentValues contentValues) {
        for (Field field : Field.values()) {
            ContentValuesUtils.putValue(contentValues, field.name(), values.get(field));
        }
        contentValues.put("NAME", name);
        return contentValues;
    }
}
