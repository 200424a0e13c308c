package sdk.core.shared.base.api.security;

/**
 * The cryptography a host app may give the SDK for its results (SdkConfiguration.crypto); none is
 * given in this app.
 */
public interface CryptoProvider {
}
