/*
 * Supplies system data to the Unity side: manifest meta-data for the app's own package, and a
 * process-wide game and room id pair used for sharing. init must run with an Activity before
 * getMetaData, which uses mActivity. The share methods are static and need no init.
 */
package com.evlavia.mj.gyzj;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

//系统信息
public class SystemUtils {
    static String Tag =  "Unity LUA SystemUtils";

    public Activity mActivity = null;
    public Context mContext = null;
    
    public void init(Context paramContext)
    {
        mContext = paramContext.getApplicationContext();
        mActivity = (Activity)paramContext;
        Log.e(Tag, "系统api初始化 "  );
    }
    
    
    /**
     * With isInt set, the value is read as an int and turned into decimal text, so a missing int
     * key gives "0"; a missing string key gives "". Any exception, such as a manifest with no
     * meta-data block, gives "".
     */
    public String getMetaData(String key, boolean isInt)
    {
    	try
    {
        ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
                PackageManager.GET_META_DATA);
        String value;
        if(!isInt)
        	value = appInfo.metaData.getString(key);
        else
        	value = appInfo.metaData.getInt(key) +"";
        
        if(value == null)
        	value = "";
        return value;
    } catch (Exception e) {
        e.printStackTrace();
    } 
	return "";
    }
    
  //分享房间号
  	public static int _shareGameId = 0;
  	public static int _shareRoomId = 0;
  	public static void setShareRoomId(int gameId,int roomId) {
  		_shareGameId = gameId;
  		_shareRoomId = roomId;
  		Log.i(Tag, "setShareRoomId  _shareGameId "+_shareGameId);
  		Log.i(Tag, "setShareRoomId  _shareRoomId "+_shareRoomId);
  	}

  	/**
  	 * Example: after setShareRoomId(3, 1024) this returns {"gameId":3,"roomId":1024}; after
  	 * resetShareRoomId both values are 0.
  	 */
  	public static String getShareRoomId() {
  		String ret = String.format("{\"gameId\":%d,\"roomId\":%d}", _shareGameId,
  				_shareRoomId);
  		Log.i(Tag, "getShareRoomId : "+ret);
  		return ret;
  	}

  	public static void resetShareRoomId() {
  		_shareGameId = 0;
  		_shareRoomId = 0;
  		Log.i(Tag, "resetShareRoomId  _shareGameId "+_shareGameId);
  		Log.i(Tag, "resetShareRoomId  _shareRoomId "+_shareRoomId);
  	}
}
