/*
 * Constant settings used across the app: anchored regular expressions for package names, a
 * connection timeout, the scheme, authority and base path of the catalog API, and the analytics
 * tracking ID with its category and event names. Every field is static final, so the values are
 * fixed at compile time.
 */
package com.melletro.safeinstall.config;

public class Config {
    /**
     * GENERIC
     */
    public static final String[] BLACKLIST = {"^android\\..*$",
        "^com\\.android\\..*$",
        "^com\\.google\\.android\\..*$",
        "^com\\.google\\.process\\..*$",
        "^com\\.innotools\\..*$",
        "^com\\.ciwili\\..*$",
        "^com\\.softonic\\..*$",
        "^system.*$"};

    /**
     * APPCRAWLR
     */
    public static final int CONNECTION_TIMEOUT = 15000;
    /**
     * Base path, authority and scheme are kept as separate URL parts rather than as one address.
     */
    public static final String APP_CRAWLR_BASE_PATH = "appcrawlr-api";
    public static final String APP_CRAWLR_AUTHORITY = "catalog.example";
    public static final String APP_CRAWLR_SCHEMA = "http";

    /**
     * ANALYTICS
     */
    public static final String TRACK_ID = "UA-XXXXXXXX-X";
    // Categories
    public static final String TRACK_CATEGORY = "SafeInstallApp";

    // Events
    public static final String TRACK_OPEN_SCREEN_EVENT = "openScreen";
    public static final String TRACK_OPEN_APP_EVENT = "openApp";
    public static final String TRACK_CLICK_INSTALL_EVENT = "clickInstall";
    public static final String TRACK_INSTALL_SUCCESS_EVENT = "installSuccess";
}
