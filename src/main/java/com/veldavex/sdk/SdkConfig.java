package com.veldavex.sdk;

/**
 * Global SDK settings.
 */
public class SdkConfig {
    /**
     * Adds proxystop=0 to offer list requests while set.
     */
    public static boolean proxyStopEnabled = false;

    /**
     * Base URL (scheme, host and port) that takes the place of the service's own https host in
     * every request; null keeps the host the URLs are built with. Set from the
     * veldavex_sdk_server string when the offer wall is created.
     */
    public static String serverUrl = null;

    private static final String SERVICE_BASE = "https://www.acmeads.example";

    public static String resolve(String url) {
        // Other hosts, or any URL while serverUrl is null, pass unchanged; otherwise SERVICE_BASE
        // + "/offers" becomes serverUrl + "/offers".
        if (serverUrl == null || !url.startsWith(SERVICE_BASE)) {
            return url;
        }
        return serverUrl + url.substring(SERVICE_BASE.length());
    }
}
