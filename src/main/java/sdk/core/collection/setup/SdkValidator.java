package sdk.core.collection.setup;

import android.content.Context;

import sdk.core.collection.tasks.config.ConfigManager;

/**
 * Checks that the SDK can run a speed test: it has its context, and its kept configuration names
 * the download, upload and latency servers.
 */
public final class SdkValidator {
    public static final class Holder {
        public static final SdkValidator INSTANCE = new SdkValidator();
    }

    public ValidationResult validate(Context context, SdkConfiguration configuration) {
        if (context == null) {
            return new ValidationResult(ValidationResult.ERROR_NOT_INITIALISED);
        }
        ConfigManager config = ConfigManager.getInstance();
        if (config.getServer("download") == null || config.getServer("upload") == null || config.getServer("latency") == null) {
            return new ValidationResult(ValidationResult.ERROR_NO_SPEED_TEST_SERVERS);
        }
        return new ValidationResult(0);
    }
}
