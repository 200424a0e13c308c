/*
 * Provides a ViewPager whose touch paging can be switched on and off. While swipeable is false,
 * which is the starting value, both touch handlers return false, so swipes neither change the page
 * nor get consumed by the pager. setSwipeable(true) hands events back to the normal ViewPager
 * handling.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UnswipeableViewPager extends ViewPager {

    private boolean swipeable = false;
    public UnswipeableViewPager(Context context) {
        super(context);
    }

    public UnswipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipeable) {
            return super.onInterceptTouchEvent(event);
        }
        // Not intercepting lets the pager's children still receive the touch.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeable) {
            return super.onTouchEvent(event);
        }
        return false;
    }

}
