package com.evlavia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evlavia.mj.gyzj.BridgeTest;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebGameActivityTest extends BridgeTest {

	/**
	 * Returns the digest as 64 lowercase hex digits. Signum 1 keeps the BigInteger positive, and
	 * %064x restores leading zero digits.
	 */
	private static String sha256(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
		return String.format("%064x", new BigInteger(1, digest));
	}

	/**
	 * userName and headUrl go into the JSON unescaped, so callers must not pass quotes or
	 * backslashes.
	 */
	private WebGameActivity open(String headUrl, String userName) {
		SystemUtils.startWebGame("{\"url\":\"https://g.example/play\",\"userId\":\"u1\",\"userName\":\"" + userName
				+ "\",\"headUrl\":\"" + headUrl + "\",\"certifyStatus\":\"1\"}");
		Intent started = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(WebGameActivity.class, started).setup().get();
	}

	private static ShadowWebView web(WebGameActivity game) {
		return shadowOf((WebView) game.findViewById(R.id.webView));
	}

	@Test
	public void webGameLoadsSignedUrlAndPageCanCloseIt() throws Exception {
		WebGameActivity game = open("https://g.example/h.png", "Li");
		// Only openId and purl are signed, in that order, joined by "&" and followed by
		// ":YOUR_SIGN_SECRET". purl is percent-encoded in the URL but raw in the signed text, and
		// nickName and certifyStatus are left out of the sign.
		assertEquals("https://g.example/play?openId=u1&nickName=Li&purl=https%3A%2F%2Fg.example%2Fh.png&certifyStatus=1&sign="
				+ sha256("openId=u1&purl=https://g.example/h.png:YOUR_SIGN_SECRET"), web(game).getLastLoadedUrl());
		Object page = web(game).getJavascriptInterface("jwwMJGame");
		page.getClass().getMethod("exitWeb").invoke(page);
		assertTrue(game.isFinishing());

		// A nickname with a space and "&", and a purl with its own query, must come back intact
		// when the loaded URL is parsed.
		Uri sent = Uri.parse(web(open("https://g.example/h.png?s=2&t=3", "Li Lei&x")).getLastLoadedUrl());
		assertEquals("Li Lei&x", sent.getQueryParameter("nickName"));
		assertEquals("https://g.example/h.png?s=2&t=3", sent.getQueryParameter("purl"));
		assertEquals("1", sent.getQueryParameter("certifyStatus"));
		assertEquals(sha256("openId=u1&purl=https://g.example/h.png?s=2&t=3:YOUR_SIGN_SECRET"), sent.getQueryParameter("sign"));
	}

	@Test
	public void emptyValuesAreLeftOutOfUrlAndSign() throws Exception {
		// With an empty nickname and head URL, both parameters drop out of the URL and the sign
		// text, leaving "openId=u1:YOUR_SIGN_SECRET".
		assertEquals("https://g.example/play?openId=u1&certifyStatus=1&sign=" + sha256("openId=u1:YOUR_SIGN_SECRET"),
				web(open("", "")).getLastLoadedUrl());
	}

	@Test
	public void payLinksGoToAnotherAppOrToast() {
		WebGameActivity game = open("", "Li");
		WebView view = game.findViewById(R.id.webView);
		assertTrue(web(game).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?prepay=1"));
		assertEquals("weixin://wap/pay?prepay=1", shadowOf(game).getNextStartedActivity().getDataString());

		shadowOf(game.getApplication()).checkActivities(true);
		assertTrue(web(game).getWebViewClient().shouldOverrideUrlLoading(view, "alipays://platformapi/startapp"));
		assertEquals("您还未安装支付宝", ShadowToast.getTextOfLatestToast());
	}
}
