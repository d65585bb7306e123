/*
 * Checked exception that carries an IabResult; the int-and-message constructors build that result
 * first, and the exception's message is taken from the result's message.
 */
package com.solrelix.dottery.android.ui.util.purchase_utils;

public class IabException extends Exception {
    IabResult result;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabResult getResult() { return result; }
}
