/*
 * Receives a requester's outcome: the typed response when an ad is available, or a typed error,
 * each with its request parameters.
 */
package com.fyber.requester;

import com.fyber.requester.params.RequestParams;

public interface RequesterListener<R, E extends Exception> {
    void setAdAvailable(R response, RequestParams requestResponse);
    void setAdError(E error, RequestParams requestParams);
}
