package com.fyber.requester;

import com.fyber.requester.params.RequestParams;

import java.util.Collections;
import java.util.Map;

/**
 * Base for requesters that report results through a single listener.
 */
public abstract class AbstractProviderRequester<R, E extends Exception>
        implements ProviderRequester<R, E> {

    protected RequesterListener<R, E> listener;
    protected RequestParams requestContext;

    /**
     * Yields an empty map instead of null when no request parameters were set.
     */
    protected Map<String, String> getContextData() {
        return requestContext != null ? requestContext.getContextData() : Collections.<String, String>emptyMap();
    }
    /**
     * Sets a newly defined <code>RequesterListener</code> in an instance of this class so it can receive
     * callback events
     *
     * @param l The listener being defined for the just instantiated <code>AbstractProviderRequester</code>
     */
    @Override
    public void setProviderRequesterListener(RequesterListener<R, E> l) {
        listener = l;
    }
}
