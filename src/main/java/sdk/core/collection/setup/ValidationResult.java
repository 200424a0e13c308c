package sdk.core.collection.setup;

import com.raltatia.datacollection.state.SdkState;

/**
 * The outcome of SdkValidator's checks: errorCode is 0 when they passed, else the first that
 * failed.
 */
public final class ValidationResult {
    public static final int ERROR_NOT_INITIALISED = 1;
    public static final int ERROR_NO_SPEED_TEST_SERVERS = 2;

    public enum Status {
        SUCCESS, FAILURE
    }

    public final int errorCode;

    ValidationResult(int errorCode) {
        this.errorCode = errorCode;
    }

    /** SUCCESS only when the checks passed and the SDK is initialised in the state given. */
    public Status getStatus(SdkState state) {
        return errorCode == 0 && state == SdkState.INITIALISED ? Status.SUCCESS : Status.FAILURE;
    }
}
