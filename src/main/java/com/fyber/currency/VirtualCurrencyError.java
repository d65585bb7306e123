/*
 * Holds a failed virtual currency outcome as an error kind, a code and a message, all fixed at
 * construction, and can be passed wherever a VcsResponse is expected.
 */
package com.fyber.currency;

import com.fyber.network.VcsRequest;

/**
 * The failed outcome of a virtual currency query.
 */
public class VirtualCurrencyError implements VcsRequest.VcsResponse {

    private final ErrorType errorType;
    private final String errorCode;
    private final String errorMessage;

    public VirtualCurrencyError(ErrorType errorType, String errorCode, String errorMessage) {
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * With one constant, every error carries ERROR_OTHER as its kind.
     */
    public enum ErrorType {
        ERROR_OTHER
    }
}
