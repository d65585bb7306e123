package com.fyber.network;

/**
 * A virtual currency query; its outcome is a VcsResponse, a reply or an error.
 */
public interface VcsRequest {
    /**
     * A marker interface; VirtualCurrencyError is one of the outcomes that implements it.
     */
    interface VcsResponse {
    }
}
