/*
 * The Unity main activity. On creation and on each new intent it reads a deep-link URI and passes
 * a room id and game id to SystemUtils.setShareRoomId. At startup it requests a fixed set of six
 * permissions together. If any of them is denied, it opens the app's system settings page and
 * finishes. Back presses are swallowed, so the back key never closes the game.
 */
package com.evlavia.mj.gyzj;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
	static String Tag="Unity LUA MainActivity";

    private static final int REQUEST_PHONE_PERMISSION = 102; // 请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    // The deep link is read before the permission request, so a room id is stored even if the
	    // activity later finishes over a denied permission.
	    internetEntry();
        requestReadPhoneState();
	    Log.i(Tag, "onCreate");
    }

	@Override
	protected void onResume() {
		super.onResume();

		Log.i(Tag, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.i(Tag, "onPause");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Without setIntent, getIntent inside internetEntry would still return the launch intent
		// and miss the new link.
		setIntent(intent);
		internetEntry();
		Log.i(Tag, "onNewIntent");
	}

	private final void internetEntry() {
		// 深度链接(自定义URI)
		Intent intent = getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				Log.i(Tag, "uri : " + uri.toString());
				String queryString = uri.getQuery();
				Log.i(Tag, "queryString : " + queryString);
				// 参数形如 key={"privateroom": "...", "gameId": "..."}
				if (!TextUtils.isEmpty(queryString)) {
					// Everything after the first '=' is parsed as JSON, and the key before it is
					// ignored but must be non-empty. For example,
					// x={"privateroom":"123","gameId":"7"} gives roomId 123 and gameId 7.
					int eqIndex = queryString.indexOf("=");
					Log.i(Tag, "eqIndex : " + eqIndex);
					if (eqIndex > 0) {
						String paramsStr = queryString.substring(eqIndex + 1, queryString.length());
						Log.i(Tag, "paramsStr : " + paramsStr);
						if (!TextUtils.isEmpty(paramsStr)) {
							try {
								JSONObject obj = new JSONObject(paramsStr);
								String roomIdStr = obj.optString("privateroom");
								String gameIdStr = obj.optString("gameId");
								Log.i(Tag, "roomIdStr : " + roomIdStr);
								Log.i(Tag, "gameIdStr : " + gameIdStr);

								// privateroom is required, gameId defaults to 0 when absent, and
								// roomId must be positive. Malformed JSON or non-numeric ids are
								// caught, and in that case nothing is stored.
								if (!TextUtils.isEmpty(roomIdStr)) {
									int roomId = Integer.parseInt(roomIdStr);
									int gameId = 0;
									if (!TextUtils.isEmpty(gameIdStr)) {
										gameId = Integer.parseInt(gameIdStr);
									}
									if (roomId > 0) {
										SystemUtils.setShareRoomId(gameId, roomId);
									}
								}
							} catch (JSONException je) {
							} catch (NumberFormatException ne) {
							}
						}
					}
				}
			}
		}
	}

    /**
     * An empty array counts as all granted, so it triggers no settings redirect.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only REQUEST_PHONE_PERMISSION results are checked here. Results for any other request
        // code are left to the superclass.
        if (requestCode == REQUEST_PHONE_PERMISSION) {
            if (!hasAllPermissionsGranted(grantResults)) {
                // 有权限被拒绝时跳转到应用设置页并退出
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                finish();

            }
        }
    }

    /**
     * If any one of the six permissions is missing, all six are requested together, and the answer
     * comes back to onRequestPermissionsResult under REQUEST_PHONE_PERMISSION.
     */
    public void requestReadPhoneState() {
         if (PermissionChecker.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED|| PermissionChecker.checkSelfPermission(this,
                    Manifest.permission.INTERNET)
                    != PackageManager.PERMISSION_GRANTED|| PermissionChecker.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED|| PermissionChecker.checkSelfPermission(this,
                    Manifest.permission.ACCESS_NETWORK_STATE)
                    != PackageManager.PERMISSION_GRANTED|| PermissionChecker.checkSelfPermission(this,
                    Manifest.permission.ACCESS_WIFI_STATE)
                    != PackageManager.PERMISSION_GRANTED|| PermissionChecker.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{ //请求权限
                            Manifest.permission.READ_PHONE_STATE,Manifest.permission.INTERNET,Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.RECORD_AUDIO},
                    REQUEST_PHONE_PERMISSION);//请求码
         }
    }

	/**
	 * super is not called, so the default behaviour of finishing the activity never runs.
	 */
	@Override
    public void onBackPressed() {
    //禁止按返回键退出游戏
    }
    
}
