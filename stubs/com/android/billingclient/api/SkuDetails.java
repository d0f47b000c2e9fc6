package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's older SkuDetails, read from the product's JSON.
 */
public class SkuDetails {
    private final JSONObject mJson;

    public SkuDetails(String originalJson) throws JSONException {
        // Play Billing's SkuDetails also throws IllegalArgumentException when the product id or
        // type is empty; this stub accepts such JSON.
        mJson = new JSONObject(originalJson);
    }

    public String getSku() {return mJson.optString("productId");}

    public String getType() {return mJson.optString("type");}

    public String getPrice() {return mJson.optString("price");}

    public long getPriceAmountMicros() {return mJson.optLong("price_amount_micros");}

    public String getPriceCurrencyCode() {return mJson.optString("price_currency_code");}

    public String getTitle() {return mJson.optString("title");}

    public String getDescription() {return mJson.optString("description");}

    public String getSubscriptionPeriod() {return mJson.optString("subscriptionPeriod");}

    public String getFreeTrialPeriod() {return mJson.optString("freeTrialPeriod");}

    public String getIntroductoryPrice() {return mJson.optString("introductoryPrice");}

    public long getIntroductoryPriceAmountMicros() {return mJson.optLong("introductoryPriceAmountMicros");}

    public String getIntroductoryPricePeriod() {return mJson.optString("introductoryPricePeriod");}

    public int getIntroductoryPriceCycles() {return mJson.optInt("introductoryPriceCycles");}
}
