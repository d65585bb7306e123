/*
 * Builds OTExceptions, all with type ERROR; the credential helpers fix code 1001 for the secret
 * key, 1002 for the app id and 1003 for the user id.
 */
package com.veldavex.sdk.error;

import com.veldavex.sdk.exception.ErrorType;
import com.veldavex.sdk.exception.OTException;

public class ErrorFactory {

    /**
     * Only builds the exception; throwing it is left to the caller.
     */
    public static OTException buildError(int code, String message, ErrorType type) {
        return new OTException(code, message, type);
    }

    public static OTException buildSecretKeyNotSetError() {
        return buildError(1001, "Secret key is not set", ErrorType.ERROR);
    }

    public static OTException buildAppIdNotSetError() {
        return buildError(1002, "App id is not set", ErrorType.ERROR);
    }

    public static OTException buildUserIdNotSetError() {
        return buildError(1003, "User id is not set", ErrorType.ERROR);
    }
}
