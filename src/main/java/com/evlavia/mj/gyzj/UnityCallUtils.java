/*
 * Single entry point that Unity calls with a JSON request; it dispatches on functionName to helper
 * objects held in static fields. init must be called once with an Activity before any dispatch,
 * because the helpers keep it. Action calls return "", queries return JSON with a single
 * returnValue key, and getMetaData returns its raw string.
 */
package com.evlavia.mj.gyzj;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityCallUtils {

	public static Context mActivity;

	static String Tag = "UnityCallUtils";

	public static LocationUtils locationUtils = new LocationUtils();

	public static SdkUtils sdkUtils = new SdkUtils();

	//微信
	public static WeChatUtils weChatUtils = new WeChatUtils();
	//七鱼
	public static QYUtils qyUtils = new QYUtils();
	//系统信息
	public static SystemUtils systemUtils = new SystemUtils(); 
	
	/**
	 * sdkUtils, weChatUtils and systemUtils each cast paramContext to Activity, so passing any
	 * other Context throws.
	 */
	public static void init(Context paramContext) {
		sdkUtils.init(paramContext);
		locationUtils.init(paramContext);
		weChatUtils.init(paramContext);
		systemUtils.init(paramContext);
		qyUtils.init(paramContext);
		Log.e(Tag, "初始化调用 ");

	}

	/**
	 * Makes initLocation run only once, before the first getLocation or isLocationEnable call.
	 */
	private static boolean isFirstGetLocation = true;
	/**
	 * Example: {"functionName":"getMetaData","parameters":{"key":"K","isInt":1}} returns the int
	 * meta-data as text. A missing functionName or a malformed field throws JSONException, which
	 * is printed and gives ""; an unknown name also ends in "".
	 */
	public static String _CallNativeFunction(String jsonStr){
		Log.e(Tag, "_CallNativeFunction==== " + jsonStr);
		try {
		JSONObject json = new JSONObject(jsonStr);
			JSONObject parameters = null;
			if(!json.isNull("parameters"))
				parameters = json.getJSONObject("parameters");
			String _functionName = json.getString("functionName");
			// An empty name returns "" at once; other names are trimmed so that padded names still
			// match.
			if(_functionName == null || _functionName.isEmpty())
				return "";
			else
				_functionName = _functionName.trim();
			
			if(_functionName.equals("doInit")){
				Log.e(Tag, "doInit");
			}else if(_functionName.equals("doLogin")){
				sdkUtils.doLogin();
			}else if(_functionName.equals("doPay")){
				sdkUtils.doPay(parameters);
			}else if(_functionName.equals("doExit")){
				sdkUtils.doExit();
			}else if(_functionName.equals("getLocation")){
				if(isFirstGetLocation)
					locationUtils.initLocation();
				isFirstGetLocation = false;
				locationUtils.startGetLocation(false);
				JSONObject tempRet = new JSONObject();
				tempRet.put("returnValue",locationUtils.getLocation());
				return tempRet.toString();
			}else if(_functionName.equals("getMetaData")){
				String key = "";
				int isInt = 0;
				// Without parameters, key stays "" and isInt stays 0, so the string lookup runs on
				// an empty key.
				if(parameters!= null){
					key = parameters.getString("key");
					isInt = parameters.getInt("isInt");
				}
				return systemUtils.getMetaData(key, isInt == 1);
			}else if(_functionName.equals("isLocationEnable")){
				if(isFirstGetLocation)
					locationUtils.initLocation();
				isFirstGetLocation = false;
				int flag = locationUtils.isLocationEnable();
				JSONObject tempRet = new JSONObject();
				tempRet.put("returnValue",flag);
				return tempRet.toString();
			}else if(_functionName.equals("weChatShare")){
				String title = "";
				String des = "";
				String url = "";
				String path = "";
				int isPengyouquan = 0;
				int isImg = 0;
				if(parameters!= null){
					title = parameters.getString("title");
					des = parameters.getString("des");
					url = parameters.getString("url");
					path = parameters.getString("path");
					isPengyouquan = parameters.getInt("friendCircle");
					isImg = parameters.getInt("image");
				}
				weChatUtils.weChatShare(title,des,url,path,isPengyouquan,isImg);
			}else if(_functionName.equals("customService")){ //打开在线客服
				qyUtils.customService(parameters);
			}
			else if(_functionName.equals("getShareRoomId")){
				JSONObject tempRet = new JSONObject();
				tempRet.put("returnValue",SystemUtils.getShareRoomId());
				return tempRet.toString();
			}else if(_functionName.equals("resetShareRoomId")){
				SystemUtils.resetShareRoomId();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 return	"";
	}
	
}
