package io.github.ralrenix.typesafe;

/** SDK identity. */
public final class SdkVersion {

    /** The SDK's own version. */
    public static final String VERSION = "0.1.0";

    /**
     * Default {@code User-Agent} header value for requests issued by the SDK.
     */
    public static final String USER_AGENT = "typesafe-sdk-java/" + VERSION;

    /**
     * Holds constants only; the private constructor blocks instantiation.
     */
    private SdkVersion() {
    }
}
