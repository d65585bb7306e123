package com.supersonic.ads.errors;

/**
 * The SDK's error: a code and a message, passed to the app's listeners.
 */
public class AdError {

    private final int errorCode;
    private final String errorMessage;

    /**
     * Neither value is checked; a null message prints as "null" in toString.
     */
    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
