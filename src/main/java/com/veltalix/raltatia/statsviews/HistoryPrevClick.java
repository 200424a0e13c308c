package com.veltalix.raltatia.statsviews;

import android.view.View;

/**
 * HistoryDetailFlipper's previous button: flips to the previous period (wrapping round) and binds the pages
 * beside it.
 */
final class HistoryPrevClick implements View.OnClickListener {

	private final HistoryDetailFlipper screen;

	HistoryPrevClick(HistoryDetailFlipper screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		HistoryDetailFlipper.position = screen.getAdjacentPosition(false);
		screen.flipper.showPrevious();
		screen.refreshPages();
	}
}
