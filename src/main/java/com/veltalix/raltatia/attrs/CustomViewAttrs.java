package com.veltalix.raltatia.attrs;

import com.veltalix.raltatia.R;

/**
 * The styleable arrays that the customwidgets views read, under the names they use.
 */
public final class CustomViewAttrs {
    /** 0: which layout (0 cust_switch, 1 cust_switch_med, other cust_switch_wide), 1: on label, 2: off label. */
    public static final int[] CustSwitchView = R.styleable.CustSwitchView;
    /** 0: the gzip SVG raw resource, 1-4: left, top, right and bottom padding, 5: one padding for all four. */
    public static final int[] CustSVGView = R.styleable.CustSVGView;
}
