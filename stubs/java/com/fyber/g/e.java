package com.fyber.g;

import android.content.Intent;

/**
 * Stand-in for the Fyber SDK's request callback: the offer wall's Intent, or an error.
 */
public interface e {
    void onAdAvailable(Intent intent);

    void onRequestError(f error);
}
