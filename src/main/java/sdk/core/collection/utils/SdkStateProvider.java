package sdk.core.collection.utils;

import com.raltatia.datacollection.AppGlobals;
import com.raltatia.datacollection.state.SdkState;

/**
 * The SDK's state in this process.
 */
public final class SdkStateProvider {
    public static final class Holder {
        public static final SdkStateProvider INSTANCE = new SdkStateProvider();
    }

    public SdkState getState() {
        return AppGlobals.appContext == null ? SdkState.NOT_INITIALISED : SdkState.INITIALISED;
    }
}
