package com.android.billingclient.api;

import org.json.JSONException;

/**
 * Stand-in for Play Billing's Purchase, read from the purchase's JSON like a history record. This
 * stand-in sells nothing, so only a caller that has the JSON makes one.
 */
public class Purchase extends PurchaseHistoryRecord {
    public Purchase(String originalJson, String signature) throws JSONException {
        super(originalJson, signature);
    }

    public String getPackageName() {return mJson.optString("packageName", null);}

    public String getOrderId() {return mJson.optString("orderId", null);}

    public boolean isAutoRenewing() {return mJson.optBoolean("autoRenewing");}
}
