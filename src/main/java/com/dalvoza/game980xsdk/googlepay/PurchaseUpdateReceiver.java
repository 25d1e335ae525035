/*
 * Broadcast receiver that passes every broadcast it gets to a PurchaseUpdateListener as a bare
 * onPurchasesUpdated call, without reading the intent.
 */
package com.dalvoza.game980xsdk.googlepay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurchaseUpdateReceiver extends BroadcastReceiver {
    /**
     * Action string offered for registering the receiver; onReceive does not compare it with the
     * incoming intent.
     */
    public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    /**
     * Listener for the PURCHASES_UPDATED intent
     */
    public interface PurchaseUpdateListener {
        /**
         * Listener for the PURCHASES_UPDATED intent
         */
        public void onPurchasesUpdated();
    }

    private final PurchaseUpdateListener listener;

    public PurchaseUpdateReceiver(PurchaseUpdateListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener is accepted at construction, and broadcasts are then dropped.
        if (this.listener != null)
            this.listener.onPurchasesUpdated();
    }
}
