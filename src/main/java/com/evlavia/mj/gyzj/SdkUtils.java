/*
 * Bridges the Unity game to the game-center SDK (MiCommplatform) for login, payment and exit. init
 * must run first with the Activity, because every SDK call and toast uses the stored mActivity.
 * Login and exit callbacks build a result string, wrap it in a Bundle under "code" and post it to
 * the handler of the shared UnityCallUtils.sdkUtils instance. handleMessage then forwards it
 * through callbackUnity, which moves to the UI thread and calls UnitySendMessage on the
 * "ComSdkObservers" object. Payment outcomes are shown only as toasts. mSession, set on a
 * successful login, controls whether doExit does anything.
 */
package com.evlavia.mj.gyzj;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {
	
	String Tag = "Unity SDKUtils";

	private Context unityContext;
	
	/**
	 * Message.what codes read by handler; a message whose what has no case here, such as 2, falls
	 * to default and is dropped.
	 */
	public final int ERROR = 0;
	public final int LOGIN_CB = 1;
	public final int PAY_CB = 3;
	public final int LOGOUT_CB = 4;
	
	/**
	 * Session id from the last successful login; it stays null until then, and doExit does nothing
	 * while it is null or empty.
	 */
	private String mSession;
	/**
	 * Created with the no-argument constructor, so handleMessage runs on the looper of the thread
	 * that constructs this object; each case reads the "code" string from the Bundle in msg.obj.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			String error = null;
			switch (msg.what) {
				// With a null bundle this case sends only AuthorizeFail with a null code; with a
				// bundle, the string goes to Unity through callbackUnity(error) and then through
				// AuthorizeFail.
				case ERROR:
					Bundle data1 = (Bundle)msg.obj;
					if(data1 != null){
						error = data1.getString("code");
						callbackUnity(error);
					}
					callbackUnity(error, false);
					break;
				// The login result is forwarded even when no bundle is attached, in which case
				// Unity receives a null string.
				case LOGIN_CB:
					error = null;
					Bundle data2 = (Bundle)msg.obj;
					if(data2 != null){
						error = data2.getString("code");
					}
					callbackUnity(error);
					break;
				// PAY_CB and LOGOUT_CB drop the message when no bundle is attached.
				case PAY_CB:
					Bundle data = (Bundle)msg.obj;
					if(data != null){
						error = data.getString("code");
						callbackUnity(error);
					}
					break;
				case LOGOUT_CB:
					data = (Bundle)msg.obj;
					if(data != null){
						error = data.getString("code");
						callbackUnity(error);
					}
					break;
				default:
					break;
			}
		}
	};

    private Activity mActivity;

    /**
     * paramContext must be an Activity, or the cast throws ClassCastException; the SDK is told
     * about the main activity here, before any login or pay call.
     */
    public void  init(Context paramContext)
    {
        unityContext = paramContext.getApplicationContext();
        mActivity = (Activity)paramContext;
        MiCommplatform.getInstance().onMainActivityCreate(mActivity);
        Log.e(Tag, "public void init(Context paramContext) mActivity : " + mActivity);
    }

    public void doLogin()
    {
    	
        Log.e(Tag, "public void doLogin()  mActivity : " + mActivity);
        // Only code 0 reaches Unity; cancel, failure and unknown codes just show a toast, and
        // -18006 is ignored without any feedback.
        MiCommplatform.getInstance().miLogin(mActivity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                switch (code) {
                    case 0: {// 登录成功
                        String uid = accountInfo.getUid();
                        String session = accountInfo.getSessionId();
                        String name = accountInfo.getNikename();
                        // Stored so that doExit can tell a login has happened.
                        mSession = session;
                        try {
                            JSONObject json = new JSONObject();
                            json.put("userName", name);
                            json.put("ssoid", uid);
                            json.put("token", session);
                            // The string sent to Unity is a JSON object with userName, ssoid,
                            // token and code 1, for example
                            // {"userName":"n","ssoid":"123","token":"abc","code":1}.
                            json.put("code", 1);
                            // Posted through the shared UnityCallUtils.sdkUtils handler instead of
                            // a direct call, so the Unity callback starts from that handler's
                            // looper thread.
                            Message msg = UnityCallUtils.sdkUtils.handler
									.obtainMessage();
							msg.what = UnityCallUtils.sdkUtils.LOGIN_CB;
							Bundle data = new Bundle();
							data.putString("code", json.toString());
							msg.obj = data;
							UnityCallUtils.sdkUtils.handler.sendMessage(msg);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        break;
                    }
                    case -12:// 取消登录
                        Toast.makeText(mActivity, "用户取消登录", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case -102:// 登录失败
                        Toast.makeText(mActivity, "用户登陆失败", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case -18006:// 登录操作正在进行中
                        break;
                    default: {
                        Toast.makeText(mActivity, "用户登陆失败", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                }

            }
        });
    }

	/**
	 * Null or empty input gives ""; otherwise the text is URL-encoded as UTF-8, so "a b&c" becomes
	 * "a+b%26c". Any exception is printed and "" is returned.
	 */
	public static String toURLEncoded(String paramString) {

		if (paramString == null || paramString.equals("")) {
			return "";
		}

		try {

			String str = new String(paramString.getBytes(), "UTF-8");
			str = URLEncoder.encode(str, "UTF-8");
			return str;
		} catch (Exception localException) {

			localException.printStackTrace();
		}

		return "";
	}

	/**
	 * Reverse of toURLEncoded: "a+b%26c" becomes "a b&c"; a malformed escape such as "%2" throws
	 * inside the try and yields "".
	 */
	public static String toURLDecoded(String paramString) {
		if (paramString == null || paramString.equals("")) {
			return "";
		}
		try {
			String str = new String(paramString.getBytes(), "UTF-8");
			str = URLDecoder.decode(str, "UTF-8");
			return str;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return "";
	}


	/**
	 * Packs the error as {"code":-1,"errCode":resultCode,"errMsg":resultMsg} and posts it as
	 * ERROR, so Unity receives it through the handler rather than from the calling thread.
	 */
	public void errorCall(String resultMsg, int resultCode) {
		Log.e(Tag, "error " + resultMsg + "  errorCode" + resultCode);
		try {
			JSONObject json = new JSONObject();
			json.put("code", -1);
			json.put("errCode", resultCode);
			json.put("errMsg", resultMsg);
			Message msg = UnityCallUtils.sdkUtils.handler
					.obtainMessage();
			msg.what = UnityCallUtils.sdkUtils.ERROR;
			Bundle data = new Bundle();
			data.putString("code", json.toString());
			msg.obj = data;
			UnityCallUtils.sdkUtils.handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Starts the SDK payment on mActivity; every outcome, success included, ends only in a toast
     * and sends nothing to Unity.
     */
    public void miPay(MiBuyInfo miBuyInfo)
    {
        MiCommplatform.getInstance().miUniPay(mActivity, miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                switch (code) {
                    case 0:// 购买成功
                        Toast.makeText(mActivity, "购买成功", Toast.LENGTH_SHORT).show();

                        break;
                    case -18004:// 取消购买
                        Toast.makeText(mActivity, "取消购买", Toast.LENGTH_SHORT).show();
                        break;
                    case -18006:// 操作正在进行中
                        Toast.makeText(mActivity, "操作正在进行中", Toast.LENGTH_SHORT).show();
                        break;
                    case -18003:// 购买失败
                        Toast.makeText(mActivity, "购买失败", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(mActivity, "购买失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Reads cpOrderId, cpUserInfo and amount in that order; a missing key throws JSONException,
     * which leaves that field and the ones after it at their defaults. Only an empty order id
     * stops the payment, and a toast is shown instead. Example:
     * {"cpOrderId":"A1","cpUserInfo":"u","amount":600} pays order A1 for 600.
     */
    public void doPay(JSONObject paramJSONObject) {

        String orderId="";
        String cpUserInfo = "";
        int money = 0;
        try {
            orderId = paramJSONObject.getString("cpOrderId");
            cpUserInfo = paramJSONObject.getString("cpUserInfo");
            money = paramJSONObject.getInt("amount");
        } catch (JSONException e){
            e.printStackTrace();
        }
        if(orderId.length()>0)
        {
            MiBuyInfo miBuyInfo = new MiBuyInfo();
            miBuyInfo.setCpOrderId(orderId);
            miBuyInfo.setCpUserInfo(cpUserInfo);
            miBuyInfo.setAmount(money);
            miPay(miBuyInfo);
        }else
            Toast.makeText(mActivity, "服务器订单信息出错" , Toast.LENGTH_SHORT).show();
    }

	public void doExit() {

		// Without a session nothing is sent to the SDK or to Unity.
		if (!TextUtils.isEmpty(mSession)) {// 已登录小米账号
			MiCommplatform.getInstance().miAppExit(mActivity,
                    new OnExitListner() {
                        @Override
                        public void onExit(int errorCode) {
                            Log.e("errorCode===", errorCode + "");
                            // Only this exit code posts LOGOUT_CB with "1"; other codes are only
                            // logged.
                            if(errorCode==10001)
                            {
                            	Message msg = UnityCallUtils.sdkUtils.handler.obtainMessage();
								msg.what = UnityCallUtils.sdkUtils.LOGOUT_CB;
								Bundle data = new Bundle();
								data.putString("code", "1");
								msg.obj = data;
								UnityCallUtils.sdkUtils.handler.sendMessage(msg);
                            }
                        }
                    });
		}
	}

	/**
	 * Runs on the UI thread and calls AuthorizeSuccess on the Unity object "ComSdkObservers",
	 * passing code as its single string argument.
	 */
	public void callbackUnity(final String code) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				UnityPlayer.UnitySendMessage("ComSdkObservers",
						"AuthorizeSuccess", code);
			}
		});
	}
	
	/**
	 * flag selects AuthorizeSuccess when true and AuthorizeFail when false.
	 */
	public void callbackUnity(final String code, final boolean flag) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if(flag){
					UnityPlayer.UnitySendMessage("ComSdkObservers",
							"AuthorizeSuccess", code);
				}else
					UnityPlayer.UnitySendMessage("ComSdkObservers",
							"AuthorizeFail", code);
			}
		});
	}
}
