package res;

import com.veltalix.raltatia.R;

/**
 * The layouts that the goldstar widgets inflate, under the names they use.
 */
public final class Layouts {
    public static final int layout_date_time_view = R.layout.layout_date_time_view;
    public static final int widget_test_status = R.layout.widget_test_status;
}
