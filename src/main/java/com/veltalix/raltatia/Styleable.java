package com.veltalix.raltatia;

/**
 * The styleable arrays that the custom views read, under the names they use.
 */
public final class Styleable {
    public static final int[] CustRadioButton = R.styleable.CustRadioButton;
    /** CustCompassView's: signalMode. */
    public static final int[] attrs = R.styleable.CustCompassView;
}
