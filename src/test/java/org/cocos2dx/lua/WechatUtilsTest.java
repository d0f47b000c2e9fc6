/*
 * Checks the WechatUtils login, share and pay requests and how their answers reach Lua.
 * WechatUtils launches an entry activity as WeChat's answer. deliverAnswer starts it, and it
 * toasts the cancel text and finishes. The answer is cached and reaches Lua only when the game
 * resumes. Bad arguments give a toast and launch nothing.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.talvinex.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WechatUtilsTest {
    /**
     * Entry activity class names are built from this package plus ".wxapi.".
     */
    private static final String PACKAGE = "com.tencent.tmgp.talvinex.oc.etop";
    private static final String ANY_RESP = "global __wechat_android_onResp_callback";
    /**
     * This has no closing brace, so each test appends either a sign field or just the brace.
     */
    private static final String PAY = "{\"partnerid\":\"p1\",\"prepayid\":\"wx-prepay-1\",\"noncestr\":\"n1\","
            + "\"timestamp\":1700000000,\"package\":\"Sign=WXPay\",\"extData\":\"order-9\"";

    private ActivityController<AppActivity> game;

    @Before
    public void setUp() throws Exception {
        LuaCalls.reset();
        game = Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Android starts the entry activity that WeChat's answer names; it toasts and closes. */
    private static void deliverAnswer(String entry) {
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The answer targets PACKAGE.wxapi.<entry>, and the manifest resolves that name as an
        // alias whose target is WXPayEntryActivity.
        assertEquals(PACKAGE + ".wxapi." + entry, answer.getComponent().getClassName());
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(answer, 0);
        assertEquals(WXPayEntryActivity.class.getName(), resolved.activityInfo.targetActivity);
        Activity activity = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    private void share(String json) {
        WechatUtils.startShareInCocos2d(json);
    }

    @Test
    public void loginIsAnsweredToLuaOnceTheGameResumes() throws Exception {
        WechatUtils.WXLogin("s1");
        deliverAnswer("WXEntryActivity");
        // No answer has reached Lua yet; delivery waits for onResume.
        assertNull(LuaCalls.json(ANY_RESP));

        game.pause().resume();
        JSONObject auth = LuaCalls.json("global __wechat_Auth_onResp_callback");
        // -2 is the errCode carried with the cancelled login; type 1 is the auth command.
        assertEquals(-2, auth.getInt("errCode"));
        assertEquals(1, auth.getInt("type"));
        assertEquals("COMMAND_SENDAUTH", auth.getString("typeStr"));
        assertEquals("s1", auth.getString("state"));
        // The typed callback and the generic one carry the same JSON.
        assertEquals(auth.toString(), LuaCalls.json(ANY_RESP).toString());
        assertTrue(WechatUtils.isSupportLuaCallback());
    }

    @Test
    public void textAndWebpageSharesAreAnswered() throws Exception {
        share("{\"type\":\"text\",\"text\":\"hi\",\"scene\":\"session\",\"transaction\":\"t-1\"}");
        deliverAnswer("WXEntryActivity");
        share("{\"type\":\"webpage\",\"webpageUrl\":\"https://example.com\",\"scene\":\"timeline\",\"title\":\"T\"}");
        deliverAnswer("WXEntryActivity");

        game.pause().resume();
        JSONObject answer = LuaCalls.json(ANY_RESP);
        assertEquals(2, answer.getInt("type"));
        assertEquals("COMMAND_SENDMESSAGE_TO_WX", answer.getString("typeStr"));
        // Two answers were delivered, yet the log holds one call: only one cached answer reaches
        // Lua on resume, and a share answer has only the generic callback.
        assertEquals(1, LuaCalls.calls().size());
    }

    @Test
    public void badSharesAreToastedAndNotSent() {
        // The image file is missing, so the share fails.
        share("{\"type\":\"image\",\"image\":\"share/missing.png\",\"scene\":\"session\"}");
        assertEquals("微信分享失败", ShadowToast.getTextOfLatestToast());
        share("{\"type\":\"file\",\"scene\":\"session\"}");
        assertEquals("微信分享参数错误不识别的 shareType", ShadowToast.getTextOfLatestToast());
        // "session" and "timeline" are accepted as scenes; "moments" is not. A missing scene is
        // reported as a JSON parse error.
        share("{\"type\":\"text\",\"text\":\"hi\",\"scene\":\"moments\"}");
        assertEquals("微信分享参数错误不识别的scene", ShadowToast.getTextOfLatestToast());
        share("{\"type\":\"text\",\"text\":\"hi\"}");
        assertEquals("微信分享json参数解析出错", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void payIsAnsweredWithItsPrepayIdAndExtData() throws Exception {
        WechatUtils.startPayInCocos2d(PAY + ",\"sign\":\"s\"}");
        deliverAnswer("WXPayEntryActivity");
        game.pause().resume();
        JSONObject pay = LuaCalls.json("global __wechat_pay_onResp_callback");
        // Type 5 is the pay answer. It echoes the prepayId and extData of the request.
        assertEquals(5, pay.getInt("type"));
        assertEquals("wx-prepay-1", pay.getString("prepayId"));
        assertEquals("order-9", pay.getString("extData"));
    }

    @Test
    public void payWithoutSignIsToastedAndNotSent() {
        // Without sign the arguments fail to parse, and no entry activity is started.
        WechatUtils.startPayInCocos2d(PAY + "}");
        assertEquals("微信支付参数解析出错", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
