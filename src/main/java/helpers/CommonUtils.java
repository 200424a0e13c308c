package helpers;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.veltalix.raltatia.goldstar.persistence.RaltatiaDatabase;

public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * Sets a toolbar's subtitle (null for none), the space in dp it leaves for its navigation
     * icon before its content, and its elevation in dp.
     */
    public static void configureToolbarUtils(Toolbar toolbar, CharSequence subtitle, float navigationInsetDp, int elevationDp) {
        DisplayMetrics metrics = toolbar.getResources().getDisplayMetrics();
        toolbar.setSubtitle(subtitle);
        toolbar.setContentInsetStartWithNavigation(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, navigationInsetDp, metrics));
        toolbar.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, elevationDp, metrics));
    }

    /** The app's store. */
    public static RaltatiaDatabase getDatabase(Context context) {
        return RaltatiaDatabase.Companion.getInstance(context);
    }
}
