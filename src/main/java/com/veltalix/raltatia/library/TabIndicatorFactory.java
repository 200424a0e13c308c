package com.veltalix.raltatia.library;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.veltalix.raltatia.R;

/**
 * The label of one of Main's tabs (and of the statistics' detail tabs).
 */
public final class TabIndicatorFactory {

    public static View create(int textId, Context context) {
        TextView label = new TextView(context);
        label.setText(textId);
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setTextColor(context.getResources().getColorStateList(R.color.tab_text));
        label.setBackgroundResource(R.drawable.tab_indicator);
        int padding = Math.round(2 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, 0, padding, 0);
        return label;
    }
}
