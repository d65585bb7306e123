// Stand-in for the Tapjoy SDK's request error (ad service, not rebuilt).
package com.tapjoy;

public class TJError {

    public final String message;

    public TJError(String message) {
        this.message = message;
    }
}
