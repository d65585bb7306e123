package com.fyber.requesters;

import android.content.Intent;

/**
 * Stand-in for the Fyber SDK's request callback: the offer wall's Intent, or an error.
 */
public interface RequestCallback {
    void onAdAvailable(Intent intent);

    void onRequestError(RequestError error);
}
