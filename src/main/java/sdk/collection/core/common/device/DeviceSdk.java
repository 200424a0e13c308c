package sdk.collection.core.common.device;

/**
 * The device the SDK runs on; results check it is there before reading API-level fields.
 */
public final class DeviceSdk {
    private static final DeviceSdk INSTANCE = new DeviceSdk();

    public static DeviceSdk getInstance() {
        return INSTANCE;
    }
}
