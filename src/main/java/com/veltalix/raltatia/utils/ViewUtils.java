package com.veltalix.raltatia.utils;

import android.content.Context;
import android.view.View;

/**
 * Shows a control as active or inactive.
 */
public class ViewUtils {

    /** An inactive view is faded and takes no input. */
    public static void setActiveState(View view, Context context, boolean active) {
        view.setEnabled(active);
        view.setAlpha(active ? 1f : 0.4f);
    }
}
