/*
 * Checks the WeChat bridge: sharing, login and the app check, plus the answers WeChat sends back
 * through WXEntryActivity. Sharing needs an installed package that looks like WeChat to the SDK,
 * so the share test installs one with the SDK's certificate and version metadata; the other tests
 * leave it absent. What reached WeChat is read from the extras of the next started intent, and the
 * answers from the output sent to ComSdkObservers.
 */
package com.evlavia.mj.gyzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.evlavia.mj.gyzj.mi.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WeChatTest extends BridgeTest {

	/** WeChat answers through WXEntryActivity, which always finishes. */
	private String answer(BaseResp resp, int errCode) {
		// Each answer uses a new WXEntryActivity, so no state of an earlier answer is carried
		// over; the returned output holds everything captured so far.
		resp.errCode = errCode;
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		entry.onResp(resp);
		assertTrue(entry.isFinishing());
		return output();
	}

	/** The WeChat certificate that the SDK checks before it sends; from WXApiImplComm.validateAppSignature. */
	private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

	/** Shares the 96x96 app icon file and gives the extras of what reached WeChat. */
	private Bundle share(int friendCircle, int image) {
		// The icon file is 96x96; friendCircle picks timeline or chat, image picks webpage, scaled
		// picture or picture as is.
		call("weChatShare", "{\"title\":\"t\",\"des\":\"d\",\"url\":\"https://x\",\"path\":\"src/main/res/mipmap/app_icon.png\","
				+ "\"friendCircle\":" + friendCircle + ",\"image\":" + image + "}");
		output();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
		// friendCircle 1 sends to the timeline and any other value to a chat.
		assertEquals(friendCircle == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession,
				sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
		assertEquals("t", sent.getStringExtra("_wxobject_title"));
		return sent.getExtras();
	}

	private static Bitmap picture(Bundle sent, String key) {
		byte[] bytes = sent.getByteArray(key);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Test
	public void shareToChatOrTimelineThenShareSuccess() {
		// Installs a package with WeChat's name, the certificate the SDK checks and an SDK version
		// in its metadata; without it nothing is sent.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.signatures = new Signature[] {new Signature(WECHAT_CERTIFICATE)};
		weChat.applicationInfo = new ApplicationInfo();
		weChat.applicationInfo.packageName = weChat.packageName;
		weChat.applicationInfo.metaData = new Bundle();
		weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x21020001);
		shadowOf(activity.getPackageManager()).installPackage(weChat);

		// image 0 shares a webpage with the url and a 100x100 thumbnail.
		Bundle webpage = share(1, 0);
		assertEquals("https://x", webpage.getString("_wxwebpageobject_webpageUrl"));
		Bitmap thumb = picture(webpage, "_wxobject_thumbdata");
		assertEquals(100, thumb.getWidth());
		assertEquals(100, thumb.getHeight());
		// image 1 scales the picture to 800 wide and to the screen's short to long side ratio in
		// height, with integer division: a 480x800 screen gives 800*480/800 = 480.
		Bitmap scaled = picture(share(0, 1), "_wximageobject_imageData");
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		assertEquals(800, scaled.getWidth());
		assertEquals(800 * Math.min(screen.widthPixels, screen.heightPixels) / Math.max(screen.widthPixels, screen.heightPixels), scaled.getHeight());
		// image 2 sends the picture at its own 96x96 size.
		Bitmap asIs = picture(share(1, 2), "_wximageobject_imageData");
		assertEquals(96, asIs.getWidth());
		assertEquals(96, asIs.getHeight());

		// A successful share answer ends the output with ShareSuccess 0.
		assertTrue(answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK).endsWith("ComSdkObservers ShareSuccess 0\n"));
	}

	@Test
	public void loginSendsNothingWithoutWeChatAndAnswersGoToUnity() {
		// Without WeChat installed, a login request starts nothing and sends nothing to Unity.
		UnityCallUtils.weChatUtils.sendAutoReq();
		assertFalse(output().contains("UnitySendMessage"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		SendAuth.Resp ok = new SendAuth.Resp();
		ok.code = "auth-code";
		// A successful login answer sends the auth code itself as the AuthorizeSuccess message.
		assertTrue(answer(ok, BaseResp.ErrCode.ERR_OK).endsWith("ComSdkObservers AuthorizeSuccess auth-code\n"));
		// Denied, cancelled and failed sending all give the same fail message.
		int[] failures = {BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_SENT_FAILED};
		for (int errCode : failures) {
			assertTrue(answer(new SendAuth.Resp(), errCode).endsWith("ComSdkObservers AuthorizeFail {'status':1}\n"));
		}
	}

	@Test
	public void weChatAbsentOpensNothing() {
		// 0 means not installed, and opening the app then starts no activity.
		assertEquals(0, UnityCallUtils.weChatUtils.isWXAppInstalled());
		UnityCallUtils.weChatUtils.openWXApp();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
