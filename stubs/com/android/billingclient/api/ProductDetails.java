package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's ProductDetails, read from one entry of the product catalogue.
 */
public class ProductDetails {
    private final JSONObject mJson;
    private final OneTimePurchaseOfferDetails mOffer;

    ProductDetails(String json) throws JSONException {
        mJson = new JSONObject(json);
        JSONObject offer = mJson.optJSONObject("oneTimePurchaseOfferDetails");
        // Only the one-time offer is read; Play Billing's ProductDetails also parses subscription
        // offers, which this stub never gives.
        mOffer = offer != null ? new OneTimePurchaseOfferDetails(offer) : null;
    }

    public String getProductId() {return mJson.optString("productId");}

    public String getProductType() {return mJson.optString("type");}

    public String getTitle() {return mJson.optString("title");}

    public String getName() {return mJson.optString("name");}

    public String getDescription() {return mJson.optString("description");}

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {return mOffer;}

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject mJson;

        OneTimePurchaseOfferDetails(JSONObject json) {
            mJson = json;
        }

        public String getFormattedPrice() {return mJson.optString("formattedPrice");}

        public long getPriceAmountMicros() {return mJson.optLong("priceAmountMicros");}

        public String getPriceCurrencyCode() {return mJson.optString("priceCurrencyCode");}

        /**
         * The offer token.
         */
        public String zza() {return mJson.optString("offerIdToken");}
    }
}
