/*
 * Adapts the older video listener interface so that rendering the first video frame logs a message
 * and then runs the callback passed in at construction. Video size changes are ignored, surface
 * size changes are only logged, and the class keeps no state beyond that callback.
 */
package com.raltatia.sdk.common.measurements.videotest.customexoplayer

import e5.VideoListener
import ma.Logger

internal class PlayerVideoEventListenerBelow214(private val onRenderedFirstFrameCallback: () -> Unit) :
    VideoListener {

    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {
        // ignore - function is no-op
    }

    override fun onRenderedFirstFrame() {
        Logger.debug(TAG, "Video rendered first frame")
        onRenderedFirstFrameCallback.invoke()
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        Logger.debug(TAG, "Video size changed. W: $width H: $height")
    }

    companion object {
        private const val TAG = "PlayerVideoEventListenerFactory"
    }
}
