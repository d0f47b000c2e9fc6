/*
 * Bridges Google Play Billing to a Cocos2d-x Lua layer through one shared instance that holds the
 * BillingClient and serves as the listener for every asynchronous billing result. The static entry
 * points post their billing calls to the UI thread. Each listener callback turns its result into
 * JSON and hands it as a string to a named global Lua function on the GL thread. init must run
 * first to build the client and start the connection, and the entry points that need the client
 * only log an error while it is null. Product details from the latest query are cached under a
 * read-write lock so that launchBillingFlow can find them by product id. queryPurchases is the one
 * query that returns its answer directly, blocking for up to five seconds.
 */
package com.talvinex.iab;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 设备支持谷歌内购 TODO: 校验Google Billing服务
public class IABUtils implements
    PurchasesUpdatedListener,
    BillingClientStateListener,
    ProductDetailsResponseListener,
    PurchaseHistoryResponseListener,
    ConsumeResponseListener {


    /**
     * Reports the outcome of a consumeAsync call started by consume. The Lua side gets the
     * response code, the debug message and the token that was consumed, so it can match this
     * answer to the purchase it asked to consume.
     */
    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(IAB_KEY_RESPONSECODE, billingResult.getResponseCode());
            jsonObject.put(IAB_KEY_DEBUGMESSAGE, billingResult.getDebugMessage());
            jsonObject.put(IAB_KEY_PURCHASETOKEN, purchaseToken);

            callbackLuaWithJsonObject(LUA_IABCALLBACK_ONCONSUME, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answer to queryPurchaseHistory. When the library passes a null list, the purchases key is
     * left out rather than set to an empty array, so the Lua handler has to allow for its absence.
     */
    @Override
    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(IAB_KEY_RESPONSECODE, billingResult.getResponseCode());
            jsonObject.put(IAB_KEY_DEBUGMESSAGE, billingResult.getDebugMessage());
            if (list != null) {
                JSONArray jsonPurchaseHistoryRecords = new JSONArray();
                for (PurchaseHistoryRecord o: list){
                    jsonPurchaseHistoryRecords.put(iabPurchaseHistoryRecordToJsonObject(o));
                }
                jsonObject.put(IAB_KEY_PURCHASES, jsonPurchaseHistoryRecords);
            }

            callbackLuaWithJsonObject(LUA_IABCALLBACK_ONPURCHASESHISTORY, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answer to querySkuDetails. The converted details go to Lua under skuDetails, and the product
     * cache is replaced with this list, which is the list launchBillingFlow later searches by
     * product id.
     */
    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(IAB_KEY_RESPONSECODE, billingResult.getResponseCode());
            jsonObject.put(IAB_KEY_DEBUGMESSAGE, billingResult.getDebugMessage());
            if (productDetailsList != null) {
                JSONArray jsonSkuDetails = new JSONArray();
                for (ProductDetails productDetail: productDetailsList){
                    jsonSkuDetails.put(iabProductDetailsToJsonObject(productDetail));
                }
                jsonObject.put(IAB_KEY_SKUDETAILS, jsonSkuDetails);
                // Replaces the cache rather than adding to it. For example, querying "a,b" and
                // then "c" leaves only c cached, so a later launch for a finds nothing.
                this.setCacheProductDetailsList(productDetailsList);
            }

            callbackLuaWithJsonObject(LUA_IABCALLBACK_ONSKUDETAILS, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends an empty JSON object, so the Lua handler receives "{}". Reconnecting is left to a
     * later startConnection call.
     */
    @Override
    public void onBillingServiceDisconnected() {
        callbackLuaWithJsonObject(LUA_IABCALLBACK_ONBILLINGSERVICEDISCONNECTED, new JSONObject());
    }

    /**
     * Result of the connection attempt made by init or startConnection. The Lua side learns only
     * through this callback whether setup worked, because neither entry point waits for it.
     */
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(IAB_KEY_RESPONSECODE, billingResult.getResponseCode());
            jsonObject.put(IAB_KEY_DEBUGMESSAGE, billingResult.getDebugMessage());

            callbackLuaWithJsonObject(LUA_IABCALLBACK_ONBILLINGSETUPFINISHED, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered on the client in init, so it receives the results of purchase flows opened by
     * launchBillingFlow. A null purchases list leaves the purchases key out of the payload.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        try {
            Log.d(LOG_TAG, String.format("onPurchasesUpdated : %d - %s", billingResult.getResponseCode(), billingResult.getDebugMessage()));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(IAB_KEY_RESPONSECODE, billingResult.getResponseCode());
            jsonObject.put(IAB_KEY_DEBUGMESSAGE, billingResult.getDebugMessage());
            if (purchases != null){
                JSONArray jsonPurchases = new JSONArray();
                for (Purchase o: purchases){
                    jsonPurchases.put(iabPurchaseToJsonObject(o));
                }
                jsonObject.put(IAB_KEY_PURCHASES, jsonPurchases);
            }
            callbackLuaWithJsonObject(LUA_IABCALLBACK_ONPURCHASESUPDATED, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes a Purchase for Lua, keeping the raw JSON and signature as the library returns
     * them. The purchaseToken field written here is the key that consume reads back when Lua
     * passes this object to it.
     */
    private static JSONObject iabPurchaseToJsonObject(Purchase purchase) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(IAB_KEY_ORIGINALJSON, purchase.getOriginalJson());
        jsonObject.put(IAB_KEY_SIGNATURE , purchase.getSignature());
        jsonObject.put(IAB_KEY_PURCHASETIME  , purchase.getPurchaseTime());
        jsonObject.put(IAB_KEY_PURCHASETOKEN , purchase.getPurchaseToken());
        jsonObject.put(IAB_KEY_PACKAGENAME   , purchase.getPackageName());
        jsonObject.put(IAB_KEY_ORDERID       , purchase.getOrderId());
        jsonObject.put(IAB_KEY_AUTORENEWING  , purchase.isAutoRenewing());

        return jsonObject;
    }

    /**
     * History records are written with only four fields, under the same keys
     * iabPurchaseToJsonObject uses. Lua code can therefore read those four fields from either
     * shape in the same way.
     */
    private static JSONObject iabPurchaseHistoryRecordToJsonObject(PurchaseHistoryRecord purchase) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(IAB_KEY_ORIGINALJSON, purchase.getOriginalJson());
        jsonObject.put(IAB_KEY_SIGNATURE , purchase.getSignature());
        jsonObject.put(IAB_KEY_PURCHASETIME  , purchase.getPurchaseTime());
        jsonObject.put(IAB_KEY_PURCHASETOKEN , purchase.getPurchaseToken());

        return jsonObject;
    }


    /**
     * Maps the legacy SkuDetails fields onto the shared keys. Amounts in micros are millionths of
     * the currency unit, so 990000 means 0.99.
     */
    private static JSONObject iabSkuDetailsToJsonObject(SkuDetails skuDetails) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(IAB_KEY_PRODUCTID, skuDetails.getSku());
        jsonObject.put(IAB_KEY_TYPE, skuDetails.getType());
        jsonObject.put(IAB_KEY_PRICE, skuDetails.getPrice());
        jsonObject.put(IAB_KEY_PRICE_AMOUNT_MICROS, skuDetails.getPriceAmountMicros());
        jsonObject.put(IAB_KEY_PRICE_CURRENCY_CODE, skuDetails.getPriceCurrencyCode());
        jsonObject.put(IAB_KEY_TITLE, skuDetails.getTitle());
        jsonObject.put(IAB_KEY_DESCRIPTION, skuDetails.getDescription());
        jsonObject.put(IAB_KEY_SUBSCRIPTIONPERIOD, skuDetails.getSubscriptionPeriod());
        jsonObject.put(IAB_KEY_FREETRIALPERIOD, skuDetails.getFreeTrialPeriod());
        jsonObject.put(IAB_KEY_INTRODUCTORYPRICE, skuDetails.getIntroductoryPrice());
        jsonObject.put(IAB_KEY_INTRODUCTORYPRICEAMOUNTMICROS, skuDetails.getIntroductoryPriceAmountMicros());
        jsonObject.put(IAB_KEY_INTRODUCTORYPRICEPERIOD, skuDetails.getIntroductoryPricePeriod());
        jsonObject.put(IAB_KEY_INTRODUCTORYPRICECYCLES, skuDetails.getIntroductoryPriceCycles());

        return jsonObject;
    }

    /**
     * For a one-time product, the offer's price fields are written twice: nested under
     * oneTimePurchaseOfferDetails with camelCase keys, and copied to the top-level price,
     * price_amount_micros and price_currency_code keys that iabSkuDetailsToJsonObject also uses.
     * Lua code that reads the top-level keys works with either shape. When the product has no
     * one-time offer, neither the nested object nor the top-level price keys appear.
     */
    private static JSONObject iabProductDetailsToJsonObject(ProductDetails skuDetails) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(IAB_KEY_PRODUCTID, skuDetails.getProductId());
        jsonObject.put(IAB_KEY_TYPE, skuDetails.getProductType());
        jsonObject.put(IAB_KEY_DESCRIPTION, skuDetails.getDescription());
        jsonObject.put(IAB_KEY_TITLE, skuDetails.getTitle());
        jsonObject.put(IAB_KEY_NAME, skuDetails.getName());

        ProductDetails.OneTimePurchaseOfferDetails offer = skuDetails.getOneTimePurchaseOfferDetails();
        if (offer != null) {
            JSONObject jsonOffer = new JSONObject();
            jsonOffer.put(IAB_KEY_PRODUCT_FORMATTED_PRICE, offer.getFormattedPrice());
            jsonOffer.put(IAB_KEY_PRODUCT_PRICE_AMOUNT_MICROS, offer.getPriceAmountMicros());
            jsonOffer.put(IAB_KEY_PRODUCT_PRICE_CURRENCY_CODE, offer.getPriceCurrencyCode());
            jsonOffer.put(IAB_KEY_PRODUCT_OFFERIDTOKEN, offer.zza());

            jsonObject.put(IAB_KEY_PRICE, offer.getFormattedPrice());
            jsonObject.put(IAB_KEY_PRICE_AMOUNT_MICROS, offer.getPriceAmountMicros());
            jsonObject.put(IAB_KEY_PRICE_CURRENCY_CODE, offer.getPriceCurrencyCode());

            jsonObject.put(IAB_KEY_PRODUCT_ONETIMEPURCHASEOFFERDETAILS, jsonOffer);
        }

        return jsonObject;
    }

    /**
     * Creates the shared instance on first use. All static entry points and all listener callbacks
     * go through this object, so they share mBillingClient and the product cache.
     */
    private static IABUtils getInstance(){
        if (ms_utils == null){
            ms_utils = new IABUtils();
        }
        return ms_utils;
    }

    /**
     * Null until the first getInstance call.
     */
    private static IABUtils ms_utils = null;

    private static final String LOG_TAG = "IABUtils";
    /**
     * JSON field names in the payloads sent to Lua. consume reads purchaseToken from JSON that Lua
     * passes back, and launchBillingFlow reads productId, so changing these strings also changes
     * what Lua has to send.
     */
    private static final String IAB_KEY_RESPONSECODE           = "responseCode";
    private static final String IAB_KEY_DEBUGMESSAGE           = "debugMessage";
    private static final String IAB_KEY_ORIGINALJSON           = "originalJson";
    private static final String IAB_KEY_SIGNATURE              = "signature";
    private static final String IAB_KEY_PURCHASETIME           = "purchaseTime";
    private static final String IAB_KEY_PURCHASETOKEN          = "purchaseToken";
    private static final String IAB_KEY_PACKAGENAME            = "packageName";
    private static final String IAB_KEY_ORDERID                = "orderId";
    private static final String IAB_KEY_AUTORENEWING           = "autoRenewing";
    private static final String IAB_KEY_PRODUCTID                     = "productId";
    private static final String IAB_KEY_TYPE                          = "type";
    private static final String IAB_KEY_PRICE                         = "price";
    private static final String IAB_KEY_PRICE_AMOUNT_MICROS           = "price_amount_micros";
    private static final String IAB_KEY_PRICE_CURRENCY_CODE           = "price_currency_code";
    private static final String IAB_KEY_TITLE                         = "title";
    private static final String IAB_KEY_DESCRIPTION                   = "description";
    private static final String IAB_KEY_SUBSCRIPTIONPERIOD            = "subscriptionPeriod";
    private static final String IAB_KEY_FREETRIALPERIOD                = "freeTrialPeriod";
    private static final String IAB_KEY_INTRODUCTORYPRICE              = "introductoryPrice";
    private static final String IAB_KEY_INTRODUCTORYPRICEAMOUNTMICROS  = "introductoryPriceAmountMicros";
    private static final String IAB_KEY_INTRODUCTORYPRICEPERIOD        = "introductoryPricePeriod";
    private static final String IAB_KEY_INTRODUCTORYPRICECYCLES        = "introductoryPriceCycles";
    private static final String IAB_KEY_SKUDETAILS                     = "skuDetails";
    private static final String IAB_KEY_PURCHASES                      = "purchases";

    private static final String IAB_KEY_NAME                    = "name";
    private static final String IAB_KEY_PRODUCT_OFFERIDTOKEN    = "offerIdToken";
    private static final String IAB_KEY_PRODUCT_FORMATTED_PRICE = "formattedPrice";
    private static final String IAB_KEY_PRODUCT_PRICE_AMOUNT_MICROS = "priceAmountMicros";
    private static final String IAB_KEY_PRODUCT_PRICE_CURRENCY_CODE = "priceCurrencyCode";

    private static final String IAB_KEY_PRODUCT_ONETIMEPURCHASEOFFERDETAILS = "oneTimePurchaseOfferDetails";


    /**
     * Names of the global Lua functions that callbackLuaWithJsonObject calls, each with a single
     * JSON string. They must match functions defined globally on the Lua side.
     */
    private static final String LUA_IABCALLBACK_ONBILLINGSETUPFINISHED      = "__android_iab_onBillingSetupFinished_callback";
    private static final String LUA_IABCALLBACK_ONBILLINGSERVICEDISCONNECTED= "__android_iab_onBillingServiceDisconnected_callback";
    private static final String LUA_IABCALLBACK_ONPURCHASESUPDATED          = "__android_iab_onPurchasesUpdated_callback";
    private static final String LUA_IABCALLBACK_ONSKUDETAILS                = "__android_iab_onSkuDetailsResponse_callback";
    private static final String LUA_IABCALLBACK_ONCONSUME                   = "__android_iab_onConsumeResponse_callback";
    private static final String LUA_IABCALLBACK_ONPURCHASESHISTORY          = "__android_iab_onPurchaseHistoryResponse_callback";

    /**
     * Stays null until the runnable posted by init builds it on the UI thread. Every entry point
     * except isSupportIab checks it before use.
     */
    private BillingClient mBillingClient;
    /**
     * Holds the list from the most recent onProductDetailsResponse, replaced as a whole each time.
     */
    private List<ProductDetails> mProductCache;
    /**
     * Guards mProductCache, which onProductDetailsResponse writes and launchBillingFlow reads on
     * whatever thread calls it.
     */
    private ReadWriteLock mProductCacheLock;
    /**
     * Starts with no client and an empty cache. The client is created later by init.
     */
    public IABUtils(){
        mBillingClient = null;
        mProductCache = new ArrayList<>();
        mProductCacheLock = new ReentrantReadWriteLock();
    }

    /**
     * The clear and the addAll both happen under the write lock, so a reader never sees a
     * half-replaced list. The unlock in finally releases the lock even if copying throws.
     */
    private void setCacheProductDetailsList(@NonNull List<ProductDetails> productDetailsList) {
        try {
            mProductCacheLock.writeLock().lock();
            mProductCache.clear();

            mProductCache.addAll(productDetailsList);
        }
        finally {
            mProductCacheLock.writeLock().unlock();
        }
    }

    /**
     * Searches the cache linearly under the read lock and returns the first product whose id
     * matches exactly. It returns null when the id was not in the last query's answer. The finally
     * block releases the lock on both the early return and the fall-through.
     */
    @Nullable
    private ProductDetails getCacheProductDetailByProductId(@NonNull String productId) {
        try {
            mProductCacheLock.readLock().lock();
            for (ProductDetails o : mProductCache) {
                if (TextUtils.equals(o.getProductId(), productId)) {
                    return o;
                }
            }
        }
        finally {
            mProductCacheLock.readLock().unlock();
        }
        return null;
    }


    /**
     * Always returns true without checking the device.
     */
    public static boolean isSupportIab(){
        return true;
    }

    /**
     * Builds the client once on the UI thread, registers this instance as the purchase listener
     * with pending purchases enabled, and starts the connection with this instance as the state
     * listener. A second call only logs an error. Because the work is posted, the call returns
     * before the client exists, so an isReady call made right after init can still return false.
     */
    public static void init(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(IABUtils.getInstance().mBillingClient == null) {
                    Log.d(LOG_TAG, "init()");
                    IABUtils.getInstance().mBillingClient = BillingClient.newBuilder(getCocos2dxActivity())
                            .setListener(IABUtils.getInstance())
                            .enablePendingPurchases()
                            .build();
                    IABUtils.getInstance().mBillingClient.startConnection(IABUtils.getInstance());
                }
                else{
                    Log.e(LOG_TAG, "init(): BillingClient is already created!!, please init just once");
                }
            }
        });
    }

    /**
     * Ends the connection but keeps the client object. startConnection can therefore reconnect
     * later, and init still refuses to build a second client.
     */
    public static void endConnection(){
        Log.d(LOG_TAG, "endConnection()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(IABUtils.getInstance().mBillingClient == null) {
                    Log.e(LOG_TAG, "endConnection(): BillingClient is not created, please init first");
                    return;
                }
                IABUtils.getInstance().mBillingClient.endConnection();
            }
        });
    }

    /**
     * Reconnects the existing client, for example after the disconnect callback. The result
     * arrives through onBillingSetupFinished.
     */
    public static void startConnection(){
        Log.d(LOG_TAG, "startConnection()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(IABUtils.getInstance().mBillingClient == null) {
                    Log.e(LOG_TAG, "startConnection(): BillingClient is not created, please init first");
                    return;
                }
                IABUtils.getInstance().mBillingClient.startConnection(IABUtils.getInstance());
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread. It returns false both when init has not yet
     * created the client and when the client is not connected.
     */
    public static boolean isReady(){
        Log.d(LOG_TAG, "isReady()");
        if(IABUtils.getInstance().mBillingClient == null) {
            Log.e(LOG_TAG, "isReady(): BillingClient is not created, please init first");
            return false;
        }
        return IABUtils.getInstance().mBillingClient.isReady();
    }


    /**
     *
     * 判断当前设备是否支持相应的 Google Play系统内容
     */
    public static int isFeatureSupported(String /*例如：FEATURE_SUBSCRIPTIONS*/ feature){
        // Returns the raw response code from the library's check for one feature string. When no
        // client exists, it returns 0 without asking the library.
        Log.d(LOG_TAG, "isFeatureSupported()");
        if(IABUtils.getInstance().mBillingClient == null) {
            Log.e(LOG_TAG, "isFeatureSupported(): BillingClient is not created, please init first");
            return 0;
        }
        BillingResult billingResult = IABUtils.getInstance().mBillingClient.isFeatureSupported(feature);
        return billingResult.getResponseCode();
    }

    /**
     * products is a comma-separated list of in-app ids, for example "coins_100,coins_500", which
     * yields two INAPP entries in one query. The split does not trim, so " coins_500" with a
     * leading space is sent with the space included.
     */
    public static void querySkuDetails(@NonNull String products){
        Log.d(LOG_TAG, "querySkuDetails()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(IABUtils.getInstance().mBillingClient == null) {
                    Log.e(LOG_TAG, "querySkuDetails(): BillingClient is not created, please init first");
                    return;
                }

                String[] productArray = products.split(",");
                List<QueryProductDetailsParams.Product> androidProductList = new ArrayList<>();
                for (String product:productArray) {
                    androidProductList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(product)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
                }
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(androidProductList)
                        .build();

                // The answer arrives in onProductDetailsResponse, which also refreshes the cache
                // that launchBillingFlow depends on.
                IABUtils.getInstance().mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, IABUtils.getInstance());
            }
        });
    }


    /**
     * Queries only INAPP history. The answer is delivered to onPurchaseHistoryResponse.
     */
    public static void queryPurchaseHistory(){
        Log.d(LOG_TAG, "queryPurchaseHistory()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(IABUtils.getInstance().mBillingClient == null) {
                    Log.e(LOG_TAG, "queryPurchaseHistory(): BillingClient is not created, please init first");
                    return;
                }
                IABUtils.getInstance().mBillingClient.queryPurchaseHistoryAsync(BillingClient.ProductType.INAPP, IABUtils.getInstance());
            }
        });
    }


    /**
     * Returns the JSON directly instead of through a Lua callback. The shape is the same as the
     * onPurchasesUpdated payload, except that purchases is always present. It returns "" when
     * there is no client, when building the JSON fails, or when no answer comes within five
     * seconds.
     */
    public static String queryPurchases() {
        Log.d(LOG_TAG, "queryPurchases()");
        if(IABUtils.getInstance().mBillingClient == null) {
            Log.e(LOG_TAG, "queryPurchases(): BillingClient is not created, please init first");
            return "";
        }
        // The library answers on the main thread, so this waits for that answer.
        final String[] purchasesJson = {""};
        // A count of one: the listener counts down once after writing the result, and that lets
        // await return early.
        final CountDownLatch answered = new CountDownLatch(1);
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        IABUtils.getInstance().mBillingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(IAB_KEY_RESPONSECODE, billingResult.getResponseCode());
                    jsonObject.put(IAB_KEY_DEBUGMESSAGE, billingResult.getDebugMessage());
                    JSONArray jsonPurchases = new JSONArray();
                    for (Purchase o: purchases){
                        jsonPurchases.put(iabPurchaseToJsonObject(o));
                    }
                    jsonObject.put(IAB_KEY_PURCHASES, jsonPurchases);
                    // The result is written before countDown, so the waiting thread sees it once
                    // await returns.
                    purchasesJson[0] = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed outside the try so the latch is released even when building the JSON
                // failed, letting the caller return "" at once instead of waiting out the timeout.
                answered.countDown();
            }
        });
        try {
            // The boolean returned by await is not checked. On timeout, the method returns
            // whatever purchasesJson[0] holds at that moment, which is "" if the listener has not
            // run.
            answered.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return purchasesJson[0];
    }

    /**
     * Takes a purchase JSON like the one iabPurchaseToJsonObject produces and reads only
     * purchaseToken from it. If that key is missing or the JSON cannot be parsed, the exception is
     * printed and nothing is consumed. The result arrives in onConsumeResponse.
     */
    public static void consume(String skuDetailsJson){
        Log.d(LOG_TAG, "consume");
        if(IABUtils.getInstance().mBillingClient == null) {
            Log.e(LOG_TAG, "consume(): BillingClient is not created, please init first");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(skuDetailsJson);
            String purchaseToken = jsonObject.getString("purchaseToken");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                    IABUtils.getInstance().mBillingClient.consumeAsync(consumeParams, IABUtils.getInstance());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads productId from the JSON and looks up its ProductDetails in the cache, so
     * querySkuDetails must already have returned that product. The lookup runs on the caller's
     * thread before the launch is posted to the UI thread. Only the immediate launch result is
     * logged here; the purchase outcome arrives in onPurchasesUpdated.
     */
    public static void launchBillingFlow(String skuDetailsJson){
        Log.d(LOG_TAG, "launchBillingFlow");
        if(IABUtils.getInstance().mBillingClient == null) {
            Log.e(LOG_TAG, "launchBillingFlow(): BillingClient is not created, please init first");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(skuDetailsJson);

            String productId = jsonObject.getString(IAB_KEY_PRODUCTID);
            String accountId = jsonObject.optString("accountId");
            ProductDetails productDetails = getInstance().getCacheProductDetailByProductId(productId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Builds a list with the single cached product, which becomes the only product
                    // offered in the flow.
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()
                    );

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();

                    BillingResult b = IABUtils.getInstance().mBillingClient.launchBillingFlow(getCocos2dxActivity(), billingFlowParams);
                    // The result is only logged and is not sent to Lua.
                    if (b.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        Log.i(LOG_TAG, "launchBillingFlow success");
                    }
                    else {
                        Log.i(LOG_TAG, String.format("launchBillingFlow fail: %d - %s", b.getResponseCode(), b.getDebugMessage()));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the call to the GL thread, where Cocos2d-x drives the Lua state. The JSON is turned
     * into a string there, and a null object becomes "". Any exception from the Lua call is caught
     * and printed so that it does not escape the runnable.
     */
    private void callbackLuaWithJsonObject(@NonNull final String functionName, @NonNull final JSONObject paramJsonObject) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String stringObject = "";
                    if (paramJsonObject != null) {
                        stringObject = paramJsonObject.toString();
                    }

                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(functionName, stringObject);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * utils
     */

    private static void runOnUiThread(Runnable r) {
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(r);
    }

    /**
     * Casts the Cocos2dx context to the activity, which is what lets Lua callbacks be queued onto
     * its GL thread.
     */
    private static void runOnGLThread(Runnable r) {
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(r);
    }

    /**
     * Supplies the activity used to build the BillingClient and to open the purchase screen.
     */
    private static Cocos2dxActivity getCocos2dxActivity() {
        return ((Cocos2dxActivity) Cocos2dxActivity.getContext());
    }
}
