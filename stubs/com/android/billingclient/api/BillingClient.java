/*
 * Imitates Play Billing's client for the tests, answering only from a connected flag, the request
 * and the catalogue file.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for Play Billing's client; the Play billing service is not rebuilt here. It answers
 * from its own state and the requests, and nobody ever pays: every purchase flow ends cancelled.
 * Products come from the JSON catalogue file that the system property "billing.catalogue" names.
 */
public class BillingClient {
    public static final String CATALOGUE_PROPERTY = "billing.catalogue";
    private static final String TAG = "BillingClient";

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {}
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {}
    }

    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        mPurchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {return new Builder();}

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {return this;}

        public BillingClient build() {return new BillingClient(mListener);}
    }

    public void startConnection(BillingClientStateListener listener) {
        mConnected = true;
        // The callback runs synchronously inside this call; the real client reports setup later,
        // asynchronously.
        listener.onBillingSetupFinished(ok());
    }

    public void endConnection() {
        mConnected = false;
    }

    public boolean isReady() {return mConnected;}

    public BillingResult isFeatureSupported(String feature) {
        // The feature name is ignored and only the connection state counts, unlike the real
        // client, which answers per feature.
        return mConnected ? ok() : disconnected();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!mConnected) {
            listener.onProductDetailsResponse(disconnected(), new ArrayList<>());
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails details : readCatalogue()) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                if (details.getProductId().equals(product.getProductId())
                        && details.getProductType().equals(product.getProductType())) {
                    found.add(details);
                }
            }
        }
        listener.onProductDetailsResponse(ok(), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mConnected) {
            return disconnected();
        }
        List<BillingFlowParams.ProductDetailsParams> list = params.getProductDetailsParamsList();
        if (list == null || list.isEmpty() || list.get(0).getProductDetails() == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Product details are required.");
        }
        // The purchase screen opens; the user never pays, so the flow ends cancelled.
        mMainHandler.post(() -> mPurchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled."), null));
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // Every consume is answered ITEM_NOT_OWNED whatever the token, whereas the real client
        // consumes a purchase the user owns.
        listener.onConsumeResponse(mConnected
                ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.")
                : disconnected(), params.getPurchaseToken());
    }

    public void queryPurchaseHistoryAsync(String productType, PurchaseHistoryResponseListener listener) {
        listener.onPurchaseHistoryResponse(mConnected ? ok() : disconnected(),
                mConnected ? Collections.<PurchaseHistoryRecord>emptyList() : null);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(mConnected ? ok() : disconnected(), Collections.<Purchase>emptyList());
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
    }

    private static List<ProductDetails> readCatalogue() {
        List<ProductDetails> catalogue = new ArrayList<>();
        String path = System.getProperty(CATALOGUE_PROPERTY);
        if (path == null) {
            return catalogue;
        }
        try {
            JSONArray entries = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            for (int i = 0; i < entries.length(); i++) {
                catalogue.add(new ProductDetails(entries.getJSONObject(i).toString()));
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "catalogue " + path + " unreadable", e);
        }
        return catalogue;
    }
}
