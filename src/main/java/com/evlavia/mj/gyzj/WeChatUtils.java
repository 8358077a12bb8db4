/*
 * Wraps the WeChat OpenSDK for login requests and sharing, and forwards results to Unity. init
 * stores the Activity, and every SDK call first rebuilds and registers the IWXAPI through
 * initByWechatID. Login and share requests run on the UI thread. The handler turns messages that
 * carry a "code" string in a Bundle into UnitySendMessage calls on "ComSdkObservers":
 * AuthorizeSuccess or AuthorizeFail for login and pay, and ShareSuccess for shares.
 * mSharePengyouquan records the scene chosen by the last share.
 */
package com.evlavia.mj.gyzj;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.qiyukf.unicorn.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WeChatUtils {

	String Tag = "WeChatUtils";
	private Activity mActivity;
	private Context unityContext;

	/**
	 * Minimum supported API level that isWXAppInstalled requires before it reports 1.
	 */
	private final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	public String mAppID = "YOUR_WECHAT_APP_ID";

	public IWXAPI wxapi = null;

	/**
	 * Set to 1 after a share to the timeline scene and to 0 after a chat share.
	 */
	public int mSharePengyouquan = 0;

	public final int WECHAT_ERROR = 0;
	public final int WECHAT_LOGIN_CB = 1;
	public final int WECHAT_SHARE_CB = 2;
	public final int WECHAT_PAY_CB = 3;
	public void init(Context paramContext) {
		unityContext = paramContext.getApplicationContext();
		mActivity = (Activity) paramContext;
		Log.e(Tag, "微信初始化调用 ");
	}
	
	/**
	 * Builds a fresh IWXAPI on every call and registers mAppID with it, so wxapi is non-null only
	 * after the first call.
	 */
	public void initByWechatID(){
			wxapi = WXAPIFactory.createWXAPI(mActivity, mAppID, true);
			wxapi.registerApp(mAppID);
	}
	
	//判断是否安装微信
		public int isWXAppInstalled() {
			initByWechatID();
			final boolean isInstall = wxapi.isWXAppInstalled();
			if (isInstall) {
				return wxapi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION ? 1
						: 0;
			} else {
				return 0;
			}
		}

		public void openWXApp() {
			initByWechatID();
			wxapi.openWXApp();
		}
		
		//发送登录请求
		public void sendAutoReq()
		{
			// The request is sent only when isWXAppInstalled reports 1; otherwise nothing happens
			// and Unity gets no callback.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					initByWechatID();
					if (isWXAppInstalled() != 0) {
						Log.v("WeiChatLogin", "wxapi.sendReq");
						SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = "weichat_sdk";
						wxapi.sendReq(req);
					}
				}
			});
		}
		
		/**
		 * isImg 0 shares url as a web page, with the app icon as a 100x100 thumbnail. Any other
		 * value shares the image file at path, scaled to 800 wide, or kept at its original size
		 * when isImg is 2. isPengyouquan 1 selects the timeline scene, and any other value selects
		 * a chat.
		 */
		public void weChatShare(final String title,final String des,final String url,final String path,final int isPengyouquan,final int isImg){
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					initByWechatID();
					
					WXMediaMessage msg = null;
					if (isImg != 0) {
						Resources resources = mActivity.getResources();
						DisplayMetrics dm = resources.getDisplayMetrics();
						int screenWidth = dm.widthPixels;
						int screenHeight = dm.heightPixels;
						// Swaps the sides so that width is always the longer one, which makes the
						// scaled height the same in either orientation.
						if (dm.widthPixels < dm.heightPixels) {
							screenWidth = dm.heightPixels;
							screenHeight = dm.widthPixels;
						}

						int imgMaxWidth = 800;
						// Example: 1920x1080 gives 800/1920*1080 = 450, whichever way it is held.
						int imgMaxHeight = (int) ((float) imgMaxWidth
										/ screenWidth * screenHeight);
						Bitmap shareBitmap = BitmapFactory
								.decodeFile(path);
						Bitmap sharePic = Bitmap.createScaledBitmap(
								shareBitmap, imgMaxWidth, imgMaxHeight, true);
						if(isImg == 2)
							sharePic = shareBitmap;
						WXImageObject imageObj = new WXImageObject(sharePic);
						msg = new WXMediaMessage(imageObj);
						msg.title = title;
						msg.description = des;
						// The thumbnail is cut from the original bitmap, so it must be made before
						// shareBitmap is recycled.
						Bitmap bmp = Bitmap.createScaledBitmap(shareBitmap,
								200, 112, true);
						// Both bitmaps are recycled only after WXImageObject and the thumbnail
						// have been built from them.
						shareBitmap.recycle();
						sharePic.recycle();

						msg.setThumbImage(bmp);
					} else {
						WXWebpageObject web = new WXWebpageObject();
						web.webpageUrl = url;
						msg = new WXMediaMessage(web);
						msg.title = title;
						msg.description = des;

						Bitmap icon = BitmapFactory.decodeResource(
								mActivity.getResources(), R.mipmap.app_icon);
						Bitmap bmp = Bitmap
								.createScaledBitmap(icon, 100, 100, true);
						icon.recycle();
						msg.setThumbImage(bmp);
					}
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The current time in milliseconds serves as this request's transaction tag.
					req.transaction = String.valueOf(System
							.currentTimeMillis());
					req.message = msg;
					if (isPengyouquan == 1) {
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						mSharePengyouquan = 1;
					} else {
						req.scene = SendMessageToWX.Req.WXSceneSession;
						mSharePengyouquan = 0;
					}
					wxapi.sendReq(req);
				}
			});
				
		}
		
		/**
		 * Created with no looper argument, so handleMessage runs on the looper of the constructing
		 * thread; each case reads the "code" string from the Bundle in msg.obj.
		 */
		public Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				String code;
				switch (msg.what) {
					// Ignores the message payload and sends AuthorizeFail with {'status':1}.
					case WECHAT_ERROR:
						//错误
						callbackUnity("{'status':1}", false);
						break;
						
					// Login results go to AuthorizeSuccess even when no bundle is attached, in
					// which case null is passed.
					case WECHAT_LOGIN_CB:
							code = null;
							Bundle data2 = (Bundle)msg.obj;
							if(data2 != null){
								code = data2.getString("code");
							}
							Log.i(WeChatUtils.class.getName(), "WECHAT_LOGIN_CB : "+code);
							callbackUnity(code);
						
						break;
					// Pay results are dropped when the message has no bundle.
					case WECHAT_PAY_CB:
						Bundle data = (Bundle)msg.obj;
						if(data != null){
							code = data.getString("code");
							callbackUnity(code);
						}
						break;
					case WECHAT_SHARE_CB:
						code = null;
						Bundle data3 = (Bundle)msg.obj;
						if(data3 != null){
							code = data3.getString("code");
						}
						Log.i(WeChatUtils.class.getName(), "WECHAT_SHARE_CB code "+code);
						callbackShareUnity(code);
						break;
					default:
						break;
				}
			}
		};
		/**
		 * Sends code to ShareSuccess on the UI thread.
		 */
		public void callbackShareUnity(final String code) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					UnityPlayer.UnitySendMessage("ComSdkObservers",
							"ShareSuccess", code);
				}
			});
		}
		
		/**
		 * flag selects ShareSuccess when true and ShareFailed when false.
		 */
		public void callbackShareUnity(final String code, final boolean flag) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if(flag){
						UnityPlayer.UnitySendMessage("ComSdkObservers",
								"ShareSuccess", code);
					}else
						UnityPlayer.UnitySendMessage("ComSdkObservers",
								"ShareFailed", code);
				}
			});
		}
		
		public void callbackUnity(final String code) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					UnityPlayer.UnitySendMessage("ComSdkObservers",
							"AuthorizeSuccess", code);
				}
			});
		}
		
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
