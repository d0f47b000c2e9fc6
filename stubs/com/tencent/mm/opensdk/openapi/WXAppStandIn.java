package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat app behind the SDK: it signs nobody in and takes no payment. A request
 * that has something to send is answered as cancelled by the user, the way WeChat answers: by
 * starting the app's wxapi.WXPayEntryActivity (payments) or wxapi.WXEntryActivity (the rest)
 * with the answer in the intent.
 */
class WXAppStandIn implements IWXAPI {
    private static final int ERR_USER_CANCEL = -2;
    private static final String EXTRA_TYPE = "wxapi.type";
    private static final String EXTRA_ERR_CODE = "wxapi.errCode";
    private static final String EXTRA_TRANSACTION = "wxapi.transaction";
    private static final String EXTRA_STATE = "wxapi.state";
    private static final String EXTRA_PREPAY_ID = "wxapi.prepayId";
    private static final String EXTRA_EXT_DATA = "wxapi.extData";

    private final Context mContext;

    WXAppStandIn(Context context) {
        mContext = context;
    }

    @Override
    public boolean registerApp(String appId) {
        // Always succeeds here, whereas the SDK's registration can fail, for example when WeChat
        // is not installed.
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!req.checkArgs()) {
            return false;
        }
        String entry = req.getType() == PayReq.TYPE ? "WXPayEntryActivity" : "WXEntryActivity";
        // The SDK hands the request to WeChat; here the answer returns at once from this process,
        // with no WeChat needed.
        Intent answer = new Intent()
                .setClassName(mContext.getPackageName(), mContext.getPackageName() + ".wxapi." + entry)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_TYPE, req.getType())
                .putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL)
                .putExtra(EXTRA_TRANSACTION, req.transaction);
        if (req instanceof SendAuth.Req) {
            answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
        } else if (req instanceof PayReq) {
            answer.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId)
                    .putExtra(EXTRA_EXT_DATA, ((PayReq) req).extData);
        }
        mContext.startActivity(answer);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        BaseResp resp;
        // Reads only the extras this stub writes, so an intent lacking them gives type 0 and
        // false.
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case SendAuth.TYPE:
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.state = intent.getStringExtra(EXTRA_STATE);
                resp = authResp;
                break;
            case SendMessageToWX.TYPE:
                resp = new SendMessageToWX.Resp();
                break;
            case PayReq.TYPE:
                PayResp payResp = new PayResp();
                payResp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                payResp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
                resp = payResp;
                break;
            default:
                return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
