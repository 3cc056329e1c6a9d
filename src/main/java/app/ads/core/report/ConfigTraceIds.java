package app.ads.core.report;

/**
 * Ids of the ads config's Firebase traces. All are null until assigned; nothing here sets them.
 */
public class ConfigTraceIds {
    /**
     * The trace ended once the cached config is loaded
     */
    public static String loadConfigTrace;

    /**
     * The trace of a fetch of the remote config
     */
    public static String fetchConfigTrace;

    /**
     * The trace ended once a fetched config is saved
     */
    public static String saveConfigTrace;

    /**
     * The trace of the decoding of a fetched config
     */
    public static String decodeConfigTrace;
}
