package com.evlavia.mj.gyzj;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.qiyukf.unicorn.api.Unicorn;

import org.json.JSONException;
import org.json.JSONObject;

//七鱼客服
public class QYUtils {
	static String Tag = "QYUtils";

	public Activity mActivity = null;
	public Context mContext = null;

	public void init(Context paramContext) {
		mContext = paramContext.getApplicationContext();
		mActivity = (Activity) paramContext;
		Log.e(Tag, "七鱼初始化调用 ");
	}

	/**
	 * Opens the customer-service screen with the title given under "title". Without parameters
	 * the screen has no title; a missing title throws to _CallNativeFunction's catch.
	 */
	public void customService(JSONObject parameters) throws JSONException {
		String title = "";
		if (parameters != null)
			title = parameters.getString("title");
		Unicorn.openServiceActivity(mActivity, title);
	}
}
