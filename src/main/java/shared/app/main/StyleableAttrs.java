package shared.app.main;

import com.veltalix.raltatia.R;

/**
 * The styleable array that Circle and CircularTextView read, under the name they use.
 */
public final class StyleableAttrs {
    /**
     * 0 performance, 1 color, 2 colorChangeAnimationTime, 3 label, 4 labelText, 5 labelTextColor,
     * 6 maxValue, 7 minValue, 8 numberFormat, 9 shortLabel, 10 showInvertedValue, 11 showShadow,
     * 12 showValueLabel, 13 textColor, 14 labelTextSize, 15 valueTextSize, 16 unit, 17 value.
     */
    public static final int[] custom = R.styleable.custom;
}
