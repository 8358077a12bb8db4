package com.evlavia.mj.gyzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evlavia.mj.gyzj.mi.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WeChatTest extends BridgeTest {

	/** WeChat answers through WXEntryActivity, which always finishes. */
	private String answer(BaseResp resp, int errCode) {
		resp.errCode = errCode;
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		entry.onResp(resp);
		assertTrue(entry.isFinishing());
		return output();
	}

	@Test
	public void shareToChatOrTimelineThenShareSuccess() {
		String share = "{\"title\":\"t\",\"des\":\"d\",\"url\":\"https://x\",\"path\":\"src/main/res/mipmap/app_icon.png\",";
		call("weChatShare", share + "\"friendCircle\":1,\"image\":0}");
		assertEquals(1, UnityCallUtils.weChatUtils.mSharePengyouquan);
		call("weChatShare", share + "\"friendCircle\":0,\"image\":1}");
		assertEquals(0, UnityCallUtils.weChatUtils.mSharePengyouquan);
		call("weChatShare", share + "\"friendCircle\":1,\"image\":2}");
		assertEquals(1, UnityCallUtils.weChatUtils.mSharePengyouquan);

		assertTrue(answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK).endsWith("ComSdkObservers ShareSuccess 0\n"));
	}

	@Test
	public void loginSendsNothingWithoutWeChatAndAnswersGoToUnity() {
		UnityCallUtils.weChatUtils.sendAutoReq();
		assertFalse(output().contains("UnitySendMessage"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		SendAuth.Resp ok = new SendAuth.Resp();
		ok.code = "auth-code";
		assertTrue(answer(ok, BaseResp.ErrCode.ERR_OK).endsWith("ComSdkObservers AuthorizeSuccess auth-code\n"));
		int[] failures = {BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_SENT_FAILED};
		for (int errCode : failures) {
			assertTrue(answer(new SendAuth.Resp(), errCode).endsWith("ComSdkObservers AuthorizeFail {'status':1}\n"));
		}
	}

	@Test
	public void weChatAbsentOpensNothing() {
		assertEquals(0, UnityCallUtils.weChatUtils.isWXAppInstalled());
		UnityCallUtils.weChatUtils.openWXApp();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
