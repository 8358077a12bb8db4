/*
 * Checks the Xiaomi game SDK bridge: login, pay, exit and error answers to the Unity object
 * ComSdkObservers, and the URL coding helpers. Calls go through the same JSON dispatch Unity uses,
 * and results are read from the captured output or the latest toast. The pay test changes the
 * SDK's static pay result and puts it back, since that value is shared by every test.
 */
package com.evlavia.mj.gyzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SdkUtilsTest extends BridgeTest {

	@Test
	public void loginSendsAccountToUnity() throws Exception {
		call("doLogin", "null");
		String out = output();
		// 33 is the length of "ComSdkObservers AuthorizeSuccess " with its trailing space, so the
		// rest of the output is the account JSON.
		String json = out.substring(out.indexOf("ComSdkObservers AuthorizeSuccess ") + 33).trim();
		JSONObject account = new JSONObject(json);
		assertEquals(1, account.getInt("code"));
		assertFalse(account.getString("token").isEmpty());
		// The ssoid sent to Unity is this process's uid as text.
		assertEquals(String.valueOf(android.os.Process.myUid()), account.getString("ssoid"));
		assertTrue(account.has("userName"));
	}

	@Test
	public void payIsStartedAndEachAnswerShowsItsToast() {
		call("doPay", "{\"cpOrderId\":\"o1\",\"cpUserInfo\":\"u1\",\"amount\":6}");
		assertTrue(output().contains("MiCommplatform: pay order o1 user u1 amount 6"));
		// With the SDK's default pay result the pay fails and shows the failure toast.
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
		try {
			MiCommplatform.payResult = 0;
			call("doPay", "{\"cpOrderId\":\"o2\",\"cpUserInfo\":\"u1\",\"amount\":6}");
			assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
			MiCommplatform.payResult = -18004;
			call("doPay", "{\"cpOrderId\":\"o3\",\"cpUserInfo\":\"u1\",\"amount\":6}");
			assertEquals("取消购买", ShadowToast.getTextOfLatestToast());
		} finally {
			// Restored to the default so later tests see the failure answer again.
			MiCommplatform.payResult = -18003;
		}
	}

	@Test
	public void payWithoutOrderIdShowsErrorAndPaysNothing() {
		call("doPay", "{\"cpOrderId\":\"\",\"cpUserInfo\":\"u1\",\"amount\":6}");
		// Both an empty and an absent cpOrderId show the order error toast, once per call, and
		// never start a pay.
		call("doPay", "{\"amount\":6}");
		assertEquals("服务器订单信息出错", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(output().contains("MiCommplatform: pay"));
	}

	@Test
	public void exitAnswersOnlyAfterLogin() {
		call("doExit", "null");
		assertFalse(output().contains("AuthorizeSuccess"));
		call("doLogin", "null");
		call("doExit", "null");
		// Exit answers only when a login has happened, with AuthorizeSuccess 1 as the last line.
		assertTrue(output().endsWith("UnitySendMessage ComSdkObservers AuthorizeSuccess 1\n"));
	}

	@Test
	public void errorCallSendsSuccessAndFail() {
		// One error call sends the same JSON, code -1 with the number and message, as both a
		// success and a fail answer.
		UnityCallUtils.sdkUtils.errorCall("timeout", 5);
		String out = output();
		String json = "{\"code\":-1,\"errCode\":5,\"errMsg\":\"timeout\"}";
		assertTrue(out.contains("ComSdkObservers AuthorizeSuccess " + json));
		assertTrue(out.contains("ComSdkObservers AuthorizeFail " + json));
	}

	@Test
	public void urlEncodingBothWaysAndBadInput() {
		assertEquals("a+b%26c", SdkUtils.toURLEncoded("a b&c"));
		assertEquals("a b&c", SdkUtils.toURLDecoded("a+b%26c"));
		// A malformed escape and a null input both give an empty string instead of an exception.
		assertEquals("", SdkUtils.toURLDecoded("%zz"));
		assertEquals("", SdkUtils.toURLEncoded(null));
		assertEquals("", SdkUtils.toURLDecoded(""));
	}
}
