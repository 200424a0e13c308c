package com.veltalix.raltatia.statsviews;

import android.view.View;

/**
 * FragmentPagerSupport's next button: turns to the next page, wrapping round as the detail flipper
 * does.
 */
final class FragmentPagerNextClick implements View.OnClickListener {

	private final FragmentPagerSupport screen;

	FragmentPagerNextClick(FragmentPagerSupport screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		int page = screen.pager.getCurrentItem();
		screen.pager.setCurrentItem(page == screen.numItems - 1 ? 0 : page + 1);
	}
}
