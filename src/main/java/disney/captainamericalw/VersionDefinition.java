package disney.captainamericalw;

/**
 * Contains definitions per-version
 */
public class VersionDefinition {
    /**
     * Filename for shared preferences
     */
    static final String SHARED_PREFS_NAME = "WallpaperPrefs";
    /**
     * Flag used to differentiate free or paid mode
     */
    static final boolean IS_FREE_VERSION = false;
    /**
     * Both package constants hold the same name, so links to the full version resolve to this
     * package.
     */
    static final String PACKAGE_NAME = "disney.captainamericalw";
    static final String FULL_VERSION_PACKAGE = "disney.captainamericalw";
    /**
     * Tag used with logcat commands
     */
    static final String TAG = "CaptainAmericaLW";
    /** Google Analytics account number */
    static final String ANALYTICS_ID = "UA-XXXXXXXX-X";
    /** Dispatch interval in seconds */
    static final int ANALYTICS_DISPATCH_INTERVAL = 60;
}
