package com.veltalix.raltatia.statsviews;

import android.view.View;

/**
 * HistoryDetailFlipper's next button: flips to the next period (wrapping round) and binds the pages
 * beside it.
 */
final class HistoryNextClick implements View.OnClickListener {

	private final HistoryDetailFlipper screen;

	HistoryNextClick(HistoryDetailFlipper screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		HistoryDetailFlipper.position = screen.getAdjacentPosition(true);
		screen.flipper.showNext();
		screen.refreshPages();
	}
}
