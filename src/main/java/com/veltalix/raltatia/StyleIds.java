package com.veltalix.raltatia;

/**
 * The styleable arrays that the ui views read, under the names they use.
 */
public final class StyleIds {
    public static final class CustBarsViewStyleable {
        public static final int[] CustBarsView = R.styleable.CustBarsView;
    }
}
