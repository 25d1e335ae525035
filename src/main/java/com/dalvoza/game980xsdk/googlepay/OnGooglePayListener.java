/*
 * Callback that receives a pay result together with its Purchase.
 */
package com.dalvoza.game980xsdk.googlepay;

public interface OnGooglePayListener {
    void onGooglePayListenerFinished(GooglePayResult result, Purchase info);
}
