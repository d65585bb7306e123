package com.fyber.requester.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of one request; its context data are extra key-value pairs sent along.
 */
public class RequestParams {
    private final Map<String, String> contextData = new HashMap<>();

    /**
     * Returns the live map, not a copy, so a caller's changes go into this request.
     */
    public Map<String, String> getContextData() {
        return contextData;
    }
}
