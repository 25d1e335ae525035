package com.dalvoza.game980xsdk.googlepay;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned, not yet consumed purchases found by BillingHelper.queryInventoryAsync, by product id.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /** The owned purchase of the product, or null. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
