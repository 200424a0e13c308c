package videojob;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Who a VideoJob plays for; told on the job's callback looper.
 */
public interface VideoTestListener {
    /** The player to stream into, made on the callback looper's thread. */
    SimpleExoPlayer createPlayer();

    /** A Player.STATE_ constant. */
    void onPlaybackStateChanged(int state);

    void onProgress(int bufferedPercent, long throughputKbps);
}
