/*
 * Drives IABUtils against the BillingClient on the test classpath and checks the JSON it passes to
 * Lua. Each test first clears the singletons with LuaCalls.reset and builds a fresh AppActivity.
 * Results are read back from the Lua bridge log through LuaCalls. That client connects at once,
 * reads products from the catalogue file, ends every billing flow cancelled and answers consume
 * with ITEM_NOT_OWNED, which fixes the response codes expected here.
 */
package com.talvinex.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.Collections;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.LuaCalls;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IABUtilsTest {
    /**
     * These are Lua global targets as they appear in the log, "global NAME ARG". LuaCalls.json
     * matches a target followed by a space.
     */
    private static final String SETUP = "global __android_iab_onBillingSetupFinished_callback";
    private static final String SKU_DETAILS = "global __android_iab_onSkuDetailsResponse_callback";
    private static final String UPDATED = "global __android_iab_onPurchasesUpdated_callback";
    private static final String CONSUMED = "global __android_iab_onConsumeResponse_callback";
    private static final String HISTORY = "global __android_iab_onPurchaseHistoryResponse_callback";
    /**
     * One purchase record. The consume test reuses its purchaseToken "tok-1", and the Purchase and
     * history record tests parse it.
     */
    private static final String PURCHASE_JSON = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.tencent.tmgp.talvinex.oc.etop\","
            + "\"productId\":\"gold_100\",\"purchaseTime\":1700000000000,\"purchaseToken\":\"tok-1\",\"autoRenewing\":false}";

    @Before
    public void setUp() throws Exception {
        LuaCalls.reset();
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * LuaCalls.json returns the last matching call, so this reads the answer to this query and not
     * to an earlier one.
     */
    private static JSONArray products(String ids) throws Exception {
        IABUtils.querySkuDetails(ids);
        return LuaCalls.json(SKU_DETAILS).getJSONArray("skuDetails");
    }

    @Test
    public void callsBeforeInitOnlyLog() {
        // Before init, the queries answer 0 and an empty string, and every other call returns
        // without calling Lua, so the log stays empty.
        assertFalse(IABUtils.isReady());
        assertEquals(0, IABUtils.isFeatureSupported("subscriptions"));
        assertEquals("", IABUtils.queryPurchases());
        IABUtils.startConnection();
        IABUtils.endConnection();
        IABUtils.querySkuDetails("gold_100");
        IABUtils.queryPurchaseHistory();
        IABUtils.consume("{\"purchaseToken\":\"tok-1\"}");
        IABUtils.launchBillingFlow("{\"productId\":\"gold_100\"}");
        assertEquals(Collections.emptyList(), LuaCalls.calls());
    }

    @Test
    public void initConnectsAndTheConnectionCanEndAndStartAgain() throws Exception {
        IABUtils.init();
        assertEquals(0, LuaCalls.json(SETUP).getInt("responseCode"));
        assertTrue(IABUtils.isReady());
        assertEquals(0, IABUtils.isFeatureSupported("subscriptions"));

        IABUtils.endConnection();
        assertFalse(IABUtils.isReady());
        // After endConnection the client reports SERVICE_DISCONNECTED (-1), unlike the 0 given
        // before init.
        assertEquals(-1, IABUtils.isFeatureSupported("subscriptions"));
        IABUtils.startConnection();
        assertTrue(IABUtils.isReady());
        // The two calls are the setup callback from init and the one from startConnection.
        // endConnection sends nothing.
        assertEquals(2, LuaCalls.calls().size());

        // A bare IABUtils instance serves as the listener. The disconnect notice carries an empty
        // object.
        new IABUtils().onBillingServiceDisconnected();
        assertEquals("{}", LuaCalls.json("global __android_iab_onBillingServiceDisconnected_callback").toString());
    }

    @Test
    public void querySkuDetailsSendsTheCatalogueProductsWithTheirOffer() throws Exception {
        IABUtils.init();
        JSONArray found = products("gold_100,gold_500");
        // gold_500 is absent from the catalogue, and only entries whose id and type both match are
        // returned, so two ids give one product.
        assertEquals(1, found.length());
        JSONObject gold = found.getJSONObject(0);
        assertEquals("gold_100", gold.getString("productId"));
        assertEquals("$0.99", gold.getString("price"));
        // $0.99 is 0.99 × 1,000,000 = 990000 micros.
        assertEquals(990000, gold.getLong("price_amount_micros"));
        assertEquals("USD", gold.getString("price_currency_code"));
        assertEquals("offer-gold-100", gold.getJSONObject("oneTimePurchaseOfferDetails").getString("offerIdToken"));

        JSONObject vip = products("vip_month").getJSONObject(0);
        assertEquals("VIP month", vip.getString("name"));
        // vip_month's entry has no one-time offer, so neither price fields nor an offer object are
        // written.
        assertFalse(vip.has("price") || vip.has("oneTimePurchaseOfferDetails"));
    }

    @Test
    public void launchBillingFlowForACachedProductEndsCancelledAndAnUncachedOneLaunchesNothing() throws Exception {
        IABUtils.init();
        String gold = products("gold_100").getJSONObject(0).toString();
        IABUtils.launchBillingFlow(gold);
        // The cancellation is posted to the main looper. LuaCalls.json idles the looper first, so
        // the answer is in the log: responseCode 1, USER_CANCELED, with no purchases key because
        // the list is null.
        JSONObject updated = LuaCalls.json(UPDATED);
        assertEquals(1, updated.getInt("responseCode"));
        assertFalse(updated.has("purchases"));

        // After this query, gold_100 is no longer among the cached details, so launching it sends
        // nothing to Lua.
        products("vip_month");
        int before = LuaCalls.calls().size();
        IABUtils.launchBillingFlow(gold);
        assertEquals(before, LuaCalls.calls().size());
    }

    @Test
    public void consumeAnswersWithTheTokenAndNeedsOne() throws Exception {
        IABUtils.init();
        IABUtils.consume(PURCHASE_JSON);
        JSONObject consumed = LuaCalls.json(CONSUMED);
        assertEquals("tok-1", consumed.getString("purchaseToken"));
        // 8 is ITEM_NOT_OWNED, because the account owns nothing. The token is echoed back so Lua
        // can match the answer.
        assertEquals(8, consumed.getInt("responseCode"));

        // A purchase without a purchaseToken is not consumed, so the count of consume answers
        // stays at 1.
        IABUtils.consume("{\"productId\":\"gold_100\"}");
        assertEquals(1, LuaCalls.calls().stream().filter(call -> call.startsWith(CONSUMED)).count());
    }

    @Test
    public void historyAndHeldPurchasesAreEmptyForAnUnpaidAccount() throws Exception {
        IABUtils.init();
        IABUtils.queryPurchaseHistory();
        assertEquals(0, LuaCalls.json(HISTORY).getJSONArray("purchases").length());
        // queryPurchases answers synchronously with a JSON string rather than through a Lua
        // callback.
        JSONObject held = new JSONObject(IABUtils.queryPurchases());
        assertEquals(0, held.getInt("responseCode"));
        assertEquals(0, held.getJSONArray("purchases").length());
    }

    @Test
    public void purchasesAndHistoryRecordsReachLuaWithTheirFields() throws Exception {
        // The listener callbacks are called directly, because the billing client never produces a
        // paid purchase.
        IABUtils paid = new IABUtils();
        paid.onPurchasesUpdated(new BillingResult(0, ""), Collections.singletonList(new Purchase(PURCHASE_JSON, "sig-1")));
        JSONObject purchase = LuaCalls.json(UPDATED).getJSONArray("purchases").getJSONObject(0);
        assertEquals(PURCHASE_JSON, purchase.getString("originalJson"));
        assertEquals("sig-1", purchase.getString("signature"));
        // purchaseTime is taken from the JSON as a long, so 1700000000000 must not be truncated to
        // an int.
        assertEquals(1700000000000L, purchase.getLong("purchaseTime"));
        assertEquals("tok-1", purchase.getString("purchaseToken"));
        assertEquals("GPA.1", purchase.getString("orderId"));
        assertFalse(purchase.getBoolean("autoRenewing"));

        paid.onPurchaseHistoryResponse(new BillingResult(0, ""),
                Collections.singletonList(new PurchaseHistoryRecord(PURCHASE_JSON, "sig-1")));
        JSONObject record = LuaCalls.json(HISTORY).getJSONArray("purchases").getJSONObject(0);
        assertEquals(PURCHASE_JSON, record.getString("originalJson"));
        assertEquals("sig-1", record.getString("signature"));
        assertEquals(1700000000000L, record.getLong("purchaseTime"));
        assertEquals("tok-1", record.getString("purchaseToken"));

        // On failure with a null list, the purchases key is left out rather than sent as an empty
        // array.
        paid.onPurchaseHistoryResponse(new BillingResult(-1, "gone"), null);
        assertNull(LuaCalls.json(HISTORY).optJSONArray("purchases"));
    }
}
