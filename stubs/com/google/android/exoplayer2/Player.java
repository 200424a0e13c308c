/*
 * Stand-in for ExoPlayer's Player interface (com.google.android.exoplayer2, not served): the
 * playback states and the event listener the video test uses, as in ExoPlayer 2.12-2.13, and
 * 2.14's Listener, which NoOpPlayerListener implements.
 */
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Told on the player's application thread. */
    interface EventListener {
        default void onPlaybackStateChanged(int state) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }
    }

    /** All of a player's callbacks, each a no-op by default; here those of EventListener. */
    interface Listener extends EventListener {
    }
}
