/*
 * Receives the outcome of a role-data sync, with the server response on success.
 */
package com.dalvoza.game980xsdk.callback;

public interface SyncUserListener {
    void onFailed();

    void onSuccess(String response);
}
