package res;

import com.veltalix.raltatia.R;

/**
 * The view ids that the goldstar widgets look up, under the names they use.
 */
public final class Ids {
    public static final int tv_dateTextView = R.id.tv_dateTextView;
    public static final int testStatusTextView = R.id.testStatusTextView;
}
