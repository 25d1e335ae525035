/*
 * Pairs a pay result code with a message, filling in or annotating the message with
 * GooglePayMessages.describeResponse; only code 0 counts as success.
 */
package com.dalvoza.game980xsdk.googlepay;

/**
* Description  : google pay Result
**/

public class GooglePayResult {
    int response;
    String message;

    public GooglePayResult(int response) {
        this(response, "");
    }
    public GooglePayResult(int response, String message) {
        this.response = response;
        // A null or blank message is replaced by the code text; otherwise the text is appended,
        // e.g. (1, "closed") gives "closed (response: 1:User Canceled)".
        if (message == null || message.trim().length() == 0) message = GooglePayMessages.describeResponse(response);
        else message = message + " (response: " + GooglePayMessages.describeResponse(response) + ")";
        this.message = message;
    }
    public String getMessage() { return message; }
    public int getResponse() { return response; }
    public boolean isFailure() { return !isSuccess(); }
    public boolean isSuccess() { return response == GooglePayMessages.RESULT_OK; }
    public String toString() { return "GooglePayResult: " + getMessage(); }
}
