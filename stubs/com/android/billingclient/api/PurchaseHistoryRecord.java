package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's PurchaseHistoryRecord, read from the record's JSON.
 */
public class PurchaseHistoryRecord {
    private final String mOriginalJson;
    private final String mSignature;
    final JSONObject mJson;

    public PurchaseHistoryRecord(String originalJson, String signature) throws JSONException {
        mOriginalJson = originalJson;
        mSignature = signature;
        mJson = new JSONObject(originalJson);
    }

    public String getOriginalJson() {return mOriginalJson;}

    public String getSignature() {return mSignature;}

    public long getPurchaseTime() {return mJson.optLong("purchaseTime");}

    /**
     * Reads only purchaseToken and gives null if absent; Play Billing first tries token and gives
     * an empty string.
     */
    public String getPurchaseToken() {return mJson.optString("purchaseToken", null);}
}
