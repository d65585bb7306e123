package com.veldavex.sdk.exception;

/**
 * An SDK failure with its numeric code: 1000 generic, 1001-1003 credentials not set, 1005 unknown
 * host, 1006 timeout, 1007 unparseable response, 1008 server error_desc, 1010 survey error.
 */
public class OTException extends Exception {
    private final int code;
    private final ErrorType type;

    /**
     * The message is what the UI shows through getMessage(). Code and type are kept alongside it.
     */
    public OTException(int code, String message, ErrorType type) {
        super(message);
        this.code = code;
        this.type = type;
    }
}
