package com.veltalix.raltatia.statsviews;

import android.view.View;

/**
 * FragmentPagerSupport's previous button: turns to the previous page, wrapping round as the detail flipper
 * does.
 */
final class FragmentPagerPrevClick implements View.OnClickListener {

	private final FragmentPagerSupport screen;

	FragmentPagerPrevClick(FragmentPagerSupport screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		int page = screen.pager.getCurrentItem();
		screen.pager.setCurrentItem((page == 0 ? screen.numItems : page) - 1);
	}
}
