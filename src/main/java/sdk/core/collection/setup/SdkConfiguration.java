package sdk.core.collection.setup;

import sdk.core.shared.base.api.security.CryptoProvider;

/**
 * What the host app sets the SDK up with: the cryptography for its results (null: none).
 */
public final class SdkConfiguration {
    private static final SdkConfiguration INSTANCE = new SdkConfiguration();

    public CryptoProvider crypto;

    public static SdkConfiguration getInstance() {
        return INSTANCE;
    }
}
