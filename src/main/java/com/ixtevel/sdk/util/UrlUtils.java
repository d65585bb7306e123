package com.ixtevel.sdk.util;

import java.net.URI;
import java.net.URISyntaxException;

public class UrlUtils {

    /**
     * The host without a leading "www.", or "" when the URL has none.
     */
    public static String getDomainName(String url) throws URISyntaxException {
        String host = new URI(url).getHost();
        if (host == null) {
            return "";
        }
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /**
     * The scheme, such as "market", or "" for a relative URL.
     */
    public static String getScheme(String url) throws URISyntaxException {
        String scheme = new URI(url).getScheme();
        return scheme == null ? "" : scheme;
    }
}
