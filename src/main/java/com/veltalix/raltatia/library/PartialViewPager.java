package com.veltalix.raltatia.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Main's tab pager. Swiping turns the pages, except on the Rank page, whose map takes the drags
 * itself.
 */
public class PartialViewPager extends ViewPager {

    /** Position of the Rank (map) tab. */
    static final int MAP_PAGE = 3;

    public PartialViewPager(Context context) {
        super(context);
    }

    public PartialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return getCurrentItem() != MAP_PAGE && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return getCurrentItem() != MAP_PAGE && super.onTouchEvent(event);
    }
}
