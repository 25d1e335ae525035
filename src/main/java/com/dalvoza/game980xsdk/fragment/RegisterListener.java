/*
 * Callbacks through which the register fragments report success and back taps to their host.
 */
package com.dalvoza.game980xsdk.fragment;

public interface RegisterListener {

    void onRegistered();

    void onBack();

    void onDismiss();
}
