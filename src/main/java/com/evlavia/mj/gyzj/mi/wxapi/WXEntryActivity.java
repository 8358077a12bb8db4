/*
 * Receives WeChat SDK results in a short-lived activity. On launch and on each new intent, it
 * gives the intent to an IWXAPI built from the app ID held by UnityCallUtils.weChatUtils, and the
 * SDK calls back onReq or onResp. onResp turns the result into a Message on weChatUtils.handler
 * and closes the activity, so the outcome is acted on wherever that handler runs. weChatUtils, its
 * app ID and its handler must exist before WeChat returns here, because onCreate and onResp read
 * them.
 */
package com.evlavia.mj.gyzj.mi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.evlavia.mj.gyzj.UnityCallUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Created once in onCreate and reused by onNewIntent, which the activity lifecycle only calls
	 * after onCreate.
	 */
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("WXEntryActivity", "  onCreate !");
		api = WXAPIFactory.createWXAPI(this, UnityCallUtils.weChatUtils.mAppID, false);
		// handleIntent parses the WeChat extras in the launching intent and calls onReq or onResp
		// on this activity.
		api.handleIntent(getIntent(), this);
	}

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are only logged, and this path does not finish the activity.
        Log.v("WXEntryActivity", "onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.v("WXEntryActivity", "onResp");
        // Message codes sent to the handler: WECHAT_LOGIN_CB means login authorised, with the auth
        // code in a Bundle under "code". WECHAT_SHARE_CB means sharing finished, with "code" set
        // to "0". WECHAT_ERROR means denied, cancelled or any other error, and carries no
        // payload.
        switch (resp.errCode) {
            // 用户同意
            case BaseResp.ErrCode.ERR_OK:
                // 用户登录回调
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    Log.v("WXEntryActivity", "onResp 登陆回调 COMMAND_SENDAUTH");
                    // The cast holds because the type check above matches SendAuth responses.
                    SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
                    String code = sendAuthResp.code;
                    // obtainMessage takes a pooled Message already targeted at this handler. The
                    // bundle goes in obj, not setData, so the receiver finds it in obj.
                    Message msg = UnityCallUtils.weChatUtils.handler.obtainMessage();
                    // 授权成功
                    msg.what = UnityCallUtils.weChatUtils.WECHAT_LOGIN_CB;
                    Bundle bundle = new Bundle();
                    bundle.putString("code", code);
                    msg.obj = bundle;
                    UnityCallUtils.weChatUtils.handler.sendMessage(msg);
                }
                // 用户分享回调
                else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    Log.v("WXEntryActivity", "onResp 分享回调 COMMAND_SENDMESSAGE_TO_WX");
                    Message msg = UnityCallUtils.weChatUtils.handler.obtainMessage();
                    // 分享完成
                    msg.what = UnityCallUtils.weChatUtils.WECHAT_SHARE_CB;
                    Bundle bundle = new Bundle();
                    // The share result carries a fixed "0" rather than any value from the
                    // response.
                    bundle.putString("code", "0");
                    msg.obj = bundle;
                    UnityCallUtils.weChatUtils.handler.sendMessage(msg);
                }
                // An ERR_OK response of any other type sends no message but still closes the
                // activity below.
                break;
            // 用户拒绝
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.v("WXEntryActivity", "onResp ERR_AUTH_DENIED");
                {
                    Message msg = UnityCallUtils.weChatUtils.handler.obtainMessage();
                    msg.what = UnityCallUtils.weChatUtils.WECHAT_ERROR;
                    UnityCallUtils.weChatUtils.handler.sendMessage(msg);
                }
                break;
            // 用户取消
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.v("WXEntryActivity", "onResp ERR_USER_CANCEL");
                {
                    Message msg = UnityCallUtils.weChatUtils.handler.obtainMessage();
                    msg.what = UnityCallUtils.weChatUtils.WECHAT_ERROR;
                    UnityCallUtils.weChatUtils.handler.sendMessage(msg);
                }
                break;
            default:
                Log.v("WXEntryActivity", "onResp UNKNOWN ERROR");
                {
                    Message msg = UnityCallUtils.weChatUtils.handler.obtainMessage();
                    msg.what = UnityCallUtils.weChatUtils.WECHAT_ERROR;
                    UnityCallUtils.weChatUtils.handler.sendMessage(msg);
                }
                break;
        }
		// Every errCode path ends here, so the activity closes after each response.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent rather than the launching one.
		setIntent(intent);
		api.handleIntent(intent, this);
		// Finishing here too covers intents that dispatch to onReq, which does not finish by
		// itself.
		finish();
	}
}
