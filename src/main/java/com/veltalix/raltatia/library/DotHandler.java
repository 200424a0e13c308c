package com.veltalix.raltatia.library;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Moves the lit dot of an IndeterminateProgLayout one step on each message, back and forth
 * between the first dot and dot dotCount; the others are dimmed.
 */
final class DotHandler extends Handler {

	private final IndeterminateProgLayout layout;

	DotHandler(IndeterminateProgLayout layout) {
		super(Looper.getMainLooper());
		this.layout = layout;
	}

	@Override
	public void handleMessage(Message msg) {
		layout.currentDot += layout.dotStep;
		if (layout.currentDot <= 0 || layout.currentDot >= layout.dotCount)
			layout.dotStep = -layout.dotStep;
		for (int i = 0; i < layout.dots.length; i++)
			layout.dots[i].setAlpha(i == layout.currentDot ? 1f : 0.3f);
	}
}
