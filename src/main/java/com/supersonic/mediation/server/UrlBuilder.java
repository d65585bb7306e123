package com.supersonic.mediation.server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the addresses of the SDK's server.
 */
public class UrlBuilder {

    /**
     * The server's base address, a setting: assign another (such as a stand-in's) to use it.
     */
    public static volatile String serverUrl = "https://init.supersonic.example/";

    /**
     * serverUrl is read on each call, so a change applies to later requests only.
     */
    public static String getCPVProvidersURL(String appKey, String userId, String advertiserId) {
        return build(serverUrl + "config", "applicationKey", appKey, "applicationUserId", userId,
                "advertiserId", advertiserId);
    }

    public static String getUniqueUserURL(String appKey, String userId) {
        return build(serverUrl + "uniqueUser", "applicationKey", appKey, "applicationUserId", userId);
    }

    /**
     * The address with the given names and values added as its query, each value URL-encoded.
     */
    public static String build(String address, String... namesAndValues) {
        StringBuilder url = new StringBuilder(address);
        // Names and values are taken in pairs, and a trailing name without a value is dropped.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            // Names are added unencoded. For example, build("h/x", "a", "1 2", "b", null) gives
            // "h/x?a=1+2&b=null".
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(namesAndValues[i]).append('=');
            try {
                url.append(URLEncoder.encode(String.valueOf(namesAndValues[i + 1]), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Cannot happen, because every Java platform supports UTF-8.
                throw new IllegalStateException(e);
            }
        }
        return url.toString();
    }
}
