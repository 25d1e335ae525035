/*
 * Receives a payment's success or failure result text and is marked Serializable.
 */
package com.dalvoza.game980xsdk.callback;

import java.io.Serializable;

public interface PayResultListener extends Serializable {

    void onFailed(String result);

    void onSuccess(String result);
}
