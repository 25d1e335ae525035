package com.dalvoza.game980xsdk.googlepay;

/**
 * The outcome of a BillingHelper operation: Play's response code (0 is OK) or one of the helper's
 * negative codes from GooglePayMessages, with a message.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() { return response; }
    public String getMessage() { return message; }
    public boolean isSuccess() { return response == GooglePayMessages.RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "BillingResult: " + message + " (response: " + response + ")"; }
}
