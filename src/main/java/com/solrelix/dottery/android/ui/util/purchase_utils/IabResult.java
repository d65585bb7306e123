/*
 * Pairs a billing response code with a readable message built once, in the constructor.
 */
package com.solrelix.dottery.android.ui.util.purchase_utils;

public class IabResult {
    int responseCode;
    String Message;

    public IabResult(int responseCode, String message) {
        this.responseCode = responseCode;
        // A null or blank message falls back to IabHelper's description of the code; otherwise
        // that description is appended in parentheses after the given message.
        if (message == null || message.trim().length() == 0) {
            Message = IabHelper.getResponseDesc(responseCode);
        } else {
            Message = message + " (response: " + IabHelper.getResponseDesc(responseCode) + ")";
        }
    }
    public String getMessage() { return Message; }
    // response code 0 means the billing call succeeded
    public boolean isSuccess() { return responseCode == 0; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + getMessage(); }
}
