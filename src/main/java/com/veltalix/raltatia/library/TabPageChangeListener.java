package com.veltalix.raltatia.library;

import android.support.v4.view.ViewPager;
import android.widget.TabWidget;

import com.veltalix.raltatia.viewcontrollers.Tab_Mapview_Google;

/**
 * Follows the pages of Main's pager with its tab row, so a swiped-to page shows its tab selected,
 * and runs the first-use checks of the Speed and Rank tabs when they are shown.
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
        if (position == 1) {
            Tab_SpeedTest.checkFirstUse();
        }
        if (position == 3) {
            Tab_Mapview_Google.checkFirstUse();
        } else {
            Tab_Mapview_Google.cancelFirstUse();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
