/*
 * Connects the Lua game code to the WeChat Open SDK for login, sharing and payment. One shared
 * instance holds the activity and the SDK API object, and every static entry point reaches them
 * through getInstance, so initContext must run first. Login, share and pay requests are built from
 * JSON strings and sent on the UI thread. Replies come back through handleIntent into onResp,
 * which turns each one into JSON and posts it to global Lua callbacks on the GL thread. Errors
 * while building a request are shown to the user as short toasts rather than returned to the
 * caller.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class WechatUtils implements IWXAPIEventHandler {
    /**
     * This app id creates the API object and is registered again before every request is sent.
     */
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Used as the appId of a payment request whose JSON has no "appid" key.
     */
    public static final String PAY_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Created lazily by getInstance. Because getInstance is synchronized, concurrent first calls
     * share one instance.
     */
    private static WechatUtils m_s_instance;
    public Cocos2dxActivity m_context = null;
    private IWXAPI m_api = null;
    /**
     * An intent kept here is replayed later by handleCacheIntent.
     */
    public Intent m_cachePayIntent = null;

    public synchronized static WechatUtils getInstance()
    {
        if (WechatUtils.m_s_instance == null)
        {
            WechatUtils.m_s_instance = new WechatUtils();
        }
        return WechatUtils.m_s_instance;
    }

    /**
     * Must run before any request. createWXAPI binds the API object to this activity, and
     * registerApp registers WX_APP_ID with WeChat.
     */
    public void initContext(Cocos2dxActivity context)
    {
        m_context = context;
        m_api = WXAPIFactory.createWXAPI(m_context, WX_APP_ID);
        m_api.registerApp(WX_APP_ID);
    }

    /**
     * The field is cleared before the intent is handled, so a cached intent is processed at most
     * once per call sequence.
     */
    public void handleCacheIntent()
    {
        Intent intent = this.m_cachePayIntent;
        this.m_cachePayIntent = null;

        if (intent == null)
        {
            return;
        }

        handleIntent(intent);
    }

    /**
     * The SDK parses an intent delivered by WeChat and calls back onReq or onResp on this object.
     */
    public void handleIntent(Intent intent)
    {
        this.m_api.handleIntent(intent, this);
    }

    /**
     * Marks a JSON value that parses but that the share code doesn't accept, such as an unknown
     * type or scene. The share code catches it and shows its message in a toast.
     */
    public static class JsonArgumentException extends Exception
    {
        public JsonArgumentException(String errStr) {
            super(errStr);
        }
    }


    /**
     * Decodes an image from the APK assets. Returns null when the asset can't be opened, and
     * decodeStream can also yield null for data that isn't an image.
     */
    private static Bitmap getImageFromAssetsFile(String fileName)
    {
        Bitmap image = null;
        AssetManager am = getInstance().m_context.getResources().getAssets();
        try
        {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return image;

    }

    /**
     * PNG is lossless, so the quality value 100 has no effect on the output. When needRecycle is
     * true the bitmap's pixels are freed, so the caller must not use that bitmap afterwards.
     */
    private static byte[] bitmapToByteArray(Bitmap bitmap, boolean needRecycle)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle)
        {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try
        {
            output.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Picks the source by path prefix. A path starting with the app's files directory or the APK
     * path is read from the file system. Anything else, such as images/share.png, is looked up in
     * assets.
     */
    private static Bitmap getImageFromFileName(String fileName)
    {
        Bitmap image = null;
        Cocos2dxActivity ctx = getInstance().m_context;
        if (fileName.startsWith(ctx.getFilesDir().getAbsolutePath()) ||
                fileName.startsWith(ctx.getPackageResourcePath()))
        {
            image = BitmapFactory.decodeFile(fileName);
        }
        else {
            image = getImageFromAssetsFile(fileName);
        }
        return image;
    }

    /**
     * Returns PNG bytes, used for thumbnails, or null when no bitmap could be loaded. The bitmap
     * is recycled because it is created here and used nowhere else.
     */
    private static byte[] getImageByteArrayFromJsonObject(Object image) throws JSONException
    {
        Bitmap imagebmp = getImageFromJsonImageObject(image);
        if (imagebmp == null) {
            return null;
        }

        return bitmapToByteArray(imagebmp, true);
    }

    /**
     * Accepts either a plain string, resolved by getImageFromFileName, or an object with "type"
     * and "path". For an object, type defaults to "assets", "path" decodes straight from the file
     * system, and any other type yields null. A missing "path" throws JSONException, and a value
     * that is neither a JSONObject nor a String fails the String cast.
     */
    private static Bitmap getImageFromJsonImageObject(Object image) throws JSONException
    {
        if (image == null) {
            return null;
        }

        Bitmap imagebmp = null;
        if (image instanceof JSONObject) {
            JSONObject imageofjson = (JSONObject)image;
            String typestr;
            if (imageofjson.has("type")) {
                typestr = imageofjson.getString("type");
            }
            else {
                typestr = "assets";
            }

            if (typestr.equals("assets")) {
                String path = imageofjson.getString("path");
                imagebmp = getImageFromAssetsFile(path);
            }
            else if (typestr.equals("path")) {
                String path = imageofjson.getString("path");
                imagebmp = BitmapFactory.decodeFile(path);
            }
            else {
                imagebmp = null;
            }
        }
        else {
            imagebmp = getImageFromFileName((String)image);
        }

        return imagebmp;
    }

    /**
     * Sends a WeChat authorization request on the UI thread. The state string goes out with the
     * request and comes back on the response, where onResp copies it into "state" so Lua can match
     * the two. If sendReq returns false, the user sees a toast and no Lua callback follows from
     * here.
     */
    public static void WXLogin(final String szState)
    {

        Log.d("微信登录001", "");
        getInstance().m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = szState;

                Log.d("微信登录002", "");
                getInstance().m_api.registerApp(WX_APP_ID);
                boolean ret = getInstance().m_api.sendReq(req);
                Log.d("微信登录003", ret + "");

                if (ret == false) {

                    Toast.makeText(getInstance().m_context, "拉起微信登录失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds and sends a share request from a JSON string. "type" and "scene" are required, as is
     * the type's own text or URL key. "title", "description", "thumbData" and "transaction" are
     * optional. The message is built before "scene" is read, so an unknown type is reported ahead
     * of a missing scene. Example: {"type":"text","text":"hi","scene":"session"} sends a text
     * message to a chat.
     */
    public static void startShareInCocos2d(final String jsonStr)
    {
        getInstance().m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    WXMediaMessage msg = null;

                    String shareType = jsonObject.getString("type");

                    if (shareType.equals("text")) {
                        String text = jsonObject.getString("text");

                        WXTextObject textObj = new WXTextObject();
                        textObj.text = text;

                        // 用WXTextObject对象初始化一个WXMediaMessage对象

                        msg = new WXMediaMessage();
                        msg.mediaObject = textObj;
                    }
                    else if (shareType.equals("image")) {
                        // The "image" value may be a file name or a {type,path} object, resolved
                        // by getImageFromJsonImageObject.
                        Bitmap imagebmp = getImageFromJsonImageObject(jsonObject.get("image"));

                        WXImageObject imgObj = new WXImageObject(imagebmp);

                        msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;

                        // thumbData accepts the same image forms and is stored as PNG bytes.
                        if (jsonObject.has("thumbData")) {
                            msg.thumbData = getImageByteArrayFromJsonObject(jsonObject.get("thumbData"));
                        }
                    }
                    else if (shareType.equals("music")) {
                        String musicUrl = jsonObject.getString("musicUrl");
                        WXMusicObject musicObj = new WXMusicObject();
                        musicObj.musicUrl = musicUrl;

                        msg = new WXMediaMessage();
                        msg.mediaObject = musicObj;

                        if (jsonObject.has("thumbData")) {
                            msg.thumbData = getImageByteArrayFromJsonObject(jsonObject.get("thumbData"));
                        }
                    }
                    else if (shareType.equals("video")) {
                        String videoUrl = jsonObject.getString("videoUrl");
                        WXVideoObject videoObj = new WXVideoObject();
                        videoObj.videoUrl = videoUrl;

                        if (jsonObject.has("videoLowBandUrl")) {
                            videoObj.videoLowBandUrl = jsonObject.getString("videoLowBandUrl");
                        }

                        msg = new WXMediaMessage(videoObj);

                        if (jsonObject.has("thumbData")) {
                            msg.thumbData = getImageByteArrayFromJsonObject(jsonObject.get("thumbData"));
                        }
                    }
                    else if (shareType.equals("webpage")) {
                        String webpageUrl = jsonObject.getString("webpageUrl");
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = webpageUrl;

                        msg = new WXMediaMessage(webpage);

                        if (jsonObject.has("thumbData")) {
                            msg.thumbData = getImageByteArrayFromJsonObject(jsonObject.get("thumbData"));
                        }
                    }
                    else if (shareType.equals("miniProgram")) {
                        WXMiniProgramObject miniProgram = new WXMiniProgramObject();

                        miniProgram.webpageUrl = jsonObject.getString("webpageUrl");
                        miniProgram.userName = jsonObject.getString("userName");
                        // The mini program path is fixed here; only webpageUrl and userName come
                        // from the JSON.
                        miniProgram.path = "page/API/pages/set-navigation-bar-title/set-navigation-bar-title";

                        msg = new WXMediaMessage(miniProgram);

                        if (jsonObject.has("thumbData")) {
                            msg.thumbData = getImageByteArrayFromJsonObject(jsonObject.get("thumbData"));
                        }
                    }
                    else {
                        throw new JsonArgumentException("不识别的 shareType");
                    }

                    String scene = jsonObject.getString("scene");

                    if (jsonObject.has("title")) {
                        msg.title = jsonObject.getString("title");
                    }
                    if (jsonObject.has("description")) {
                        msg.description = jsonObject.getString("description");
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = msg;
                    // Without a caller-supplied transaction, the current time in milliseconds is
                    // used. The response carries it back, and onResp passes it on to Lua.
                    if (jsonObject.has("transaction")) {
                        req.transaction = jsonObject.getString("transaction");
                    } else {
                        req.transaction = String.valueOf(System.currentTimeMillis());
                    }

                    // favorite, timeline and session map to the SDK's favourites, Moments and chat
                    // scenes. Any other value throws and aborts the share before anything is sent.
                    if (scene.equals("favorite")) {
                        req.scene = SendMessageToWX.Req.WXSceneFavorite;
                    } else if (scene.equals("timeline")) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    } else if (scene.equals("session")) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else {
                        throw new JsonArgumentException("不识别的scene");
                    }

                    // Registration is repeated before each send, as in the login and pay paths.
                    getInstance().m_api.registerApp(WX_APP_ID);
                    boolean ret = getInstance().m_api.sendReq(req);
                    if (ret == false) {
                        Toast.makeText(getInstance().m_context, "微信分享失败", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException exception) {
                    // The catches give distinct toasts. JSONException covers missing or mistyped
                    // keys, and JsonArgumentException covers unknown type or scene values. Any
                    // other exception, such as a failed String cast of an image value, gets a
                    // general error toast.
                    Toast.makeText(getInstance().m_context, "微信分享json参数解析出错", Toast.LENGTH_SHORT).show();
                    exception.printStackTrace();
                } catch (JsonArgumentException exception) {
                    Toast.makeText(getInstance().m_context, "微信分享参数错误" + exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
                catch (Exception exception) {
                    Toast.makeText(getInstance().m_context, "分享时候内部错误" + exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends a payment request on the UI thread. partnerid, prepayid, noncestr, timestamp, package
     * and sign are required and copied unchanged, so sign must already match these values when it
     * arrives. appid and extData are optional.
     */
    public static void startPayInCocos2d(final String payArgsJsonStr)
    {
        getInstance().m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject jsonObject = new JSONObject(payArgsJsonStr);

                    String appid = jsonObject.has("appid") ? jsonObject.getString("appid") : null;
                    String partnerid = jsonObject.getString("partnerid");
                    String prepayid = jsonObject.getString("prepayid");
                    String noncestr = jsonObject.getString("noncestr");
                    String timestamp = jsonObject.getString("timestamp");
                    String packageValue = jsonObject.getString("package");
                    String sign = jsonObject.getString("sign");

                    String extData = null;
                    if (jsonObject.has("extData"))
                    {
                        extData = jsonObject.getString("extData");
                    }

                    PayReq req = new PayReq();
                    // An explicit appid takes priority; otherwise PAY_APP_ID is used. The API
                    // object itself stays registered under WX_APP_ID.
                    req.appId = (appid != null) ? appid : PAY_APP_ID;
                    req.partnerId = partnerid;
                    req.prepayId = prepayid;
                    req.nonceStr = noncestr;
                    req.timeStamp = timestamp;
                    req.packageValue = packageValue;
                    req.sign = sign;
                    if (extData != null) {
                        req.extData = extData;
                    }

                    getInstance().m_api.registerApp(WX_APP_ID);
                    boolean ret = getInstance().m_api.sendReq(req);
                    if (ret == false) {
                        Toast.makeText(getInstance().m_context, "拉起微信支付失败", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException exception) {
                    // Only JSON errors are caught here. The user sees a toast and Lua gets no
                    // reply.
                    Toast.makeText(getInstance().m_context, "微信支付参数解析出错", Toast.LENGTH_SHORT).show();
                    exception.printStackTrace();
                }
            }
        });

    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Turns any SDK response into one JSON object with errCode, errStr, openId, transaction and
     * the numeric type. For types 0 to 17 it also adds a readable typeStr, and payment and auth
     * replies get extra fields. The resulting string is handed to Lua on the GL thread.
     */
    @Override
    public void onResp(final BaseResp baseResp) {

        JSONObject jsonObject = new JSONObject();

        final int type = baseResp.getType();

        try {
            jsonObject.put("errCode", baseResp.errCode);
            jsonObject.put("errStr", baseResp.errStr);
            jsonObject.put("openId", baseResp.openId);
            jsonObject.put("transaction", baseResp.transaction);
            jsonObject.put("type", baseResp.getType());

            // 检查适合的类型
            String typeStr = null;
            if (0 == type) {
                typeStr = "COMMAND_UNKNOWN";
            } else if (1 == type) {
                typeStr = "COMMAND_SENDAUTH";
            } else if (2 == type) {
                typeStr = "COMMAND_SENDMESSAGE_TO_WX";
            } else if (3 == type) {
                typeStr = "COMMAND_GETMESSAGE_FROM_WX";
            } else if (4 == type) {
                typeStr = "COMMAND_SHOWMESSAGE_FROM_WX";
            } else if (5 == type) {
                typeStr = "COMMAND_PAY_BY_WX";
            }
            else if (6 == type) {
                typeStr = "COMMAND_LAUNCH_BY_WX";
            }
            else if (7 == type) {
                typeStr = "COMMAND_JUMP_TO_BIZ_PROFILE";
            }
            else if (8 == type) {
                typeStr = "COMMAND_JUMP_BIZ_WEBVIEW";
            }
            else if (9 == type) {
                typeStr = "COMMAND_ADD_CARD_TO_EX_CARD_PACKAGE";
            }
            else if (10 == type) {
                typeStr = "COMMAND_JUMP_BIZ_TEMPSESSION";
            }
            else if (11 == type) {
                typeStr = "COMMAND_OPEN_RANK_LIST";
            }
            else if (12 == type) {
                typeStr = "COMMAND_OPEN_WEBVIEW";
            }
            else if (13 == type) {
                typeStr = "COMMAND_OPEN_BUSI_LUCKY_MONEY";
            }
            else if (14 == type) {
                typeStr = "COMMAND_CREATE_CHATROOM";
            }
            else if (15 == type) {
                typeStr = "COMMAND_JOIN_CHATROOM";
            }
            else if (16 == type) {
                typeStr = "COMMAND_CHOOSE_CARD_FROM_EX_CARD_PACKAGE";
            }
            else if (17 == type) {
                typeStr = "COMMAND_HANDLE_SCAN_RESULT";
            }

            if (typeStr != null) {
                jsonObject.put("typeStr", typeStr);
            }

            // Type 5 is the payment reply. If the object is not a PayResp, the cast fails quietly
            // and the reply goes out with only the common fields.
            if (baseResp.getType() == 5) {
                try {
                    PayResp payResp = (PayResp)baseResp;
                    if (payResp.extData != null) {
                        jsonObject.put("extData", payResp.extData);
                    }
                    if (payResp.prepayId != null) {
                        jsonObject.put("prepayId", payResp.prepayId);
                    }
                    if (payResp.returnKey != null) {
                        jsonObject.put("returnKey", payResp.returnKey);
                    }
                }
                catch (ClassCastException cerr) {
                }
            }

            // Type 1 is the auth reply. It adds the authorization code, the state given to
            // WXLogin, and lang and country, each only when it is not null.
            if (baseResp.getType() == 1) {
                String code = ((SendAuth.Resp)baseResp).code;
                if (code != null) {
                    jsonObject.put("code", code);
                }

                String state = ((SendAuth.Resp)baseResp).state;
                if (state != null) {
                    jsonObject.put("state", state);
                }

                String lang = ((SendAuth.Resp)baseResp).lang;
                if (lang != null) {
                    jsonObject.put("lang", lang);
                }

                String country = ((SendAuth.Resp)baseResp).country;
                if (country != null) {
                    jsonObject.put("country", country);
                }
            }
        }
        catch (JSONException e) {
            // If building the JSON fails, the user sees a toast and no Lua callback runs.
            e.printStackTrace();
            Toast.makeText(m_context, "生成 onResp json字符串失败", Toast.LENGTH_SHORT).show();
            return;
        }

        final String argString = jsonObject.toString();

        // Pay and auth replies first go to their own global callback. Every reply, including those
        // two, then also reaches __wechat_android_onResp_callback, so a pay or auth reply is seen
        // by two Lua handlers.
        getInstance().m_context.runOnGLThread(new Runnable() {
            @Override public void run()
            {

                if (type == 5) {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__wechat_pay_onResp_callback", argString);
                }
                else if (type == 1) {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__wechat_Auth_onResp_callback", argString);
                }

                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__wechat_android_onResp_callback", argString);

            }
        });
    }





    // 判断是否支持 Lua 回调
    public static boolean isSupportLuaCallback()
    {
        // Returns true unconditionally; nothing is checked.
        return true;
    }
}
