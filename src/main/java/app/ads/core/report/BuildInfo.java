package app.ads.core.report;

/**
 * All fields are null until assigned. Nothing in this class sets them.
 */
public class BuildInfo {
    /**
     * Current SDK version of Acb ads
     */
    public static String sdkVersion;

    /**
     * Application version name
     */
    public static String appVersion;

    /**
     * Application channel Id
     */
    public static String channelId;

    /**
     * Device country code
     */
    public static String regionCode;
}
