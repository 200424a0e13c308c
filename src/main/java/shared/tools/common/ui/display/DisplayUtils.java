package shared.tools.common.ui.display;

import android.content.Context;
import android.util.TypedValue;

import com.veltalix.raltatia.R;

/**
 * Display sizes and the screen layouts the app is built with.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** The layout set of this build (integer resource layout_type); 13 is the competition one. */
    public static int getLayoutType(Context context) {
        return context.getResources().getInteger(R.integer.layout_type);
    }
}
