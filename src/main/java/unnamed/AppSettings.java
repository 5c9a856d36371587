/*
 * Keeps the application's configuration in static fields that load() fills from AppState
 * properties and the static getters then read. load() reads boolean flags with defaults and copies
 * the version, platform and distribution strings, falling back to "NotSet". It derives two locale
 * strings through buildLocale and marks the jar signed when both signature properties exist. Until
 * load() runs with a non-null AppState instance, the getters return null or false.
 */
package unnamed;

public final class AppSettings {

    private static String appVersion;

    private static String distributionChannel;

    private static String locale;

    private static String defaultLocale;

    private static String platformId;

    private static String midletVersion;

    private static boolean showUpload;

    private static boolean nudgingSupported;

    private static boolean showSharing;

    private static boolean jarSigned;

    private static boolean debugMode;

    /**
     * The expression is always true, so load() forces showSharing and debugMode to false and
     * showUpload to true instead of reading their properties.
     */
    private static boolean forceDefaults = "true".toLowerCase().equals(
            "true");

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getDistributionChannel() {
        return distributionChannel;
    }

    public static String getLocale() {
        return locale;
    }

    public static String getDefaultLocale() {
        return defaultLocale;
    }

    public static String getPlatformId() {
        return platformId;
    }

    public static String getMidletVersion() {
        return midletVersion;
    }

    public static boolean isShowSharing() {
        return showSharing;
    }

    public static boolean isShowUpload() {
        return showUpload;
    }

    public static boolean isNudgingSupported() {
        return nudgingSupported;
    }

    /**
     * Dereferences platformId, so load() must have run first; after load the value is at least
     * "NotSet".
     */
    public static boolean isNokia() {
        return platformId.toLowerCase().startsWith("nokia");
    }

    public static boolean isJarSigned() {
        return jarSigned;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void load() {
        // Load the current settings
        AppState params = AppState.getInstance();
        if (params != null) {

            AppSettings.showSharing = !forceDefaults ? params
                    .getBooleanProperty("MiniTubeShowSharing", false) : false;
            AppSettings.debugMode = !forceDefaults ? params
                    .getBooleanProperty("MiniTubeDebugMode", false) : false;
            AppSettings.nudgingSupported = params.getBooleanProperty(
                    "MiniTubeNudgingSupported", true);

            AppSettings.showUpload = forceDefaults ? true : params
                    .getBooleanProperty("MiniTubeShowUpload",true);

            AppSettings.midletVersion = AppState.getAppProperty(params,"MIDlet-Version");
                    if (StringUtil.isEmpty(AppSettings.midletVersion))
                        AppSettings.midletVersion = "NotSet";
            AppSettings.appVersion = AppSettings.midletVersion;

            AppSettings.platformId = AppState.getAppProperty(params,"PlatformID");
            if (StringUtil.isEmpty(AppSettings.platformId))
                AppSettings.platformId = "NotSet";

            AppSettings.distributionChannel =AppState.getAppProperty(params,"DistributionChannel");

            if (StringUtil.isEmpty(AppSettings.distributionChannel))
                AppSettings.distributionChannel = "NotSet";

            // locale lets the Country property replace a country embedded in DownloadLocale, while
            // defaultLocale keeps the embedded one and uses Country only when none is embedded.
            String loc = AppState.getAppProperty(params,"DownloadLocale");
            String country = AppState.getAppProperty(params,"Country");
            AppSettings.locale = buildLocale(loc, country, true);
            AppSettings.defaultLocale = buildLocale(loc, country, false);

            String certificate = AppState.getAppProperty(params,"MIDlet-Certificate-1-1");
            String jarSignature = AppState.getAppProperty(params,"MIDlet-Jar-RSA-SHA1");
            // jarSigned is only ever set to true here and never reset, so a later load without
            // both properties leaves an earlier true in place.
            if (!StringUtil.isEmpty(certificate) && !StringUtil.isEmpty(jarSignature)) {
                AppSettings.jarSigned = true;
            }
        }
    }

    /**
     * Builds a lang_COUNTRY string from the normalized language, split at its first underscore,
     * with "US" as the last fallback. Example: normalized "en_GB" with country "IE" gives "en_IE"
     * when useDefault is true and "en_GB" when false; "fr" with no country gives "fr_US".
     */
    private static String buildLocale(String lang,String country,boolean useDefault) {
        if(StringUtil.isEmpty(lang)) {
            lang = AppState.resolveLanguage();
        }
        lang = AppState.normalizeLanguage(lang);

        String ctry = "";
        int i = lang.indexOf("_");
        if(i != -1) {
            ctry = lang.substring(i + 1, lang.length());
            lang = lang.substring(0, i);
        }
        if(useDefault || ctry.length() == 0) {
            if(!StringUtil.isEmpty(country)) {
                ctry = country;
            }
        }
        if(ctry.length() == 0) {
            ctry = "US";
        }
        return lang + "_" + ctry;
    }
}
