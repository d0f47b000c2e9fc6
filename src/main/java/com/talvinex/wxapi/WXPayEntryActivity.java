/*
 * Receives the WeChat payment result that the WeChat SDK routes to this activity. It shows the
 * outcome as a toast, stores the current intent on the WechatUtils singleton and closes. The SDK
 * parses the intent in onCreate or onNewIntent and then calls back onResp.
 */
package com.talvinex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lua.WechatUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	

    private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WechatUtils.WX_APP_ID, false);
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replacing the stored intent matters because onResp caches getIntent(), which must be the
		// newest payment intent and not the one that first launched the activity.
		setIntent(intent);

        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		
		String result = "未知";
		// Any code not listed here keeps the default text.
		switch(resp.errCode){
		case 0:
			result = "成功";
			break;
		case -5:
			result = "不支持";
			break;
		case -4:
			result="拒绝";
			break;			
		case -2:
			result="用户取消";
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		
		if(  WechatUtils.getInstance().m_context == null)
		{
			Toast.makeText(this, "充值完成系统自动为您充值", Toast.LENGTH_LONG).show();
		}
		WechatUtils.getInstance().m_cachePayIntent = getIntent();
		finish();
	}
}
