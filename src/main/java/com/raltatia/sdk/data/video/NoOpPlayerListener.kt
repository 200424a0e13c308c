/*
 * A player listener that overrides nothing, relying entirely on the interface's default methods.
 */
package com.raltatia.sdk.data.video

import com.google.android.exoplayer2.Player

internal class NoOpPlayerListener: Player.Listener
