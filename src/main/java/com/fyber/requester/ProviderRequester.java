/*
 * Checks whether an ad is available for the given parameters and reports back through the listener
 * passed to setProviderRequesterListener.
 */
package com.fyber.requester;

import android.content.Context;

import com.fyber.requester.params.RequestParams;

public interface ProviderRequester<R, E extends Exception> {
    void isAdAvailable(Context context, RequestParams requestParams);
    void setProviderRequesterListener(RequesterListener<R, E> l);
}
