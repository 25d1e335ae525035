/*
 * Parses Play's purchase JSON once, in the constructor, and keeps the product id and token that
 * BillingHelper uses to key the inventory and to consume.
 */
package com.dalvoza.game980xsdk.googlepay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as Play reports it: the signed purchase JSON and its signature.
 */
public class Purchase {
    /**
     * Kept exactly as received because the signature covers these characters; serialising the
     * parsed object again could change them.
     */
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString gives an empty value for a missing key instead of throwing; only JSON that
        // does not parse throws.
        this.sku = o.optString("productId");
        this.token = o.optString("purchaseToken");
    }

    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
    public String getSku() { return sku; }
    public String getToken() { return token; }
    public String toString() { return "Purchase: " + originalJson; }
}
