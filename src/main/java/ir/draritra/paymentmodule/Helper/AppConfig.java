package ir.draritra.paymentmodule.Helper;

/**
 * Values the SDK configuration call hands to the module for the rest of the session.
 */
public final class AppConfig {

    /**
     * The registration address; while empty, RestRequests.registerBale uses the base URL's own.
     */
    public static String baleRegistrationUrl;

    /**
     * The configuration text the server sent with the SDK config.
     */
    public static String config;

    public static int configVersion;

    private AppConfig() {
    }
}
