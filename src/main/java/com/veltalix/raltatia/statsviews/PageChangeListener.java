package com.veltalix.raltatia.statsviews;

import android.support.v4.view.ViewPager;

/**
 * Keeps FragmentPagerSupport's position on the page shown.
 */
final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	PageChangeListener(FragmentPagerSupport screen) {
	}

	@Override
	public void onPageSelected(int page) {
		FragmentPagerSupport.position = page;
	}
}
