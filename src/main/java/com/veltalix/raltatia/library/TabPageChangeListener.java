package com.veltalix.raltatia.library;

import android.support.v4.view.ViewPager;
import android.widget.TabWidget;

/**
 * Follows the pages of Main's pager with its tab row, so a swiped-to page shows its tab selected.
 */
final class TabPageChangeListener implements ViewPager.OnPageChangeListener {

    TabPageChangeListener(Main main) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        TabWidget widget = Main.tabHost.getTabWidget();
        int focusability = widget.getDescendantFocusability();
        widget.setDescendantFocusability(TabWidget.FOCUS_BLOCK_DESCENDANTS);
        Main.tabHost.setCurrentTab(position);
        widget.setDescendantFocusability(focusability);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
