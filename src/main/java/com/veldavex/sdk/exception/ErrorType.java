package com.veldavex.sdk.exception;

/**
 * Severity carried by an OTException.
 */
public enum ErrorType {
    /**
     * The only severity, so callers have no other value to pass.
     */
    ERROR
}
