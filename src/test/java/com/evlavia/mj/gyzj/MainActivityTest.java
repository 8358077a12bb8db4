/*
 * Checks MainActivity's launch permission flow and how a VIEW link carrying a room becomes the
 * value of getShareRoomId. The permission tests use the request made by the launch in BridgeTest,
 * or a second activity built after all six are granted. The room tests deliver links at launch or
 * through newIntent, then read the room back through the Unity call path.
 */
package com.evlavia.mj.gyzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends BridgeTest {

	@Test
	public void launchAsksSixPermissionsAndDenialOpensSettings() {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// The launch asks for six permissions under request code 102, and back press while that is
		// pending does not finish the activity.
		assertEquals(102, request.requestCode);
		assertEquals(6, request.requestedPermissions.length);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		// One denied entry among six is enough: the app opens its own details settings page and
		// finishes.
		int[] results = {0, 0, 0, 0, PackageManager.PERMISSION_DENIED, 0};
		activity.onRequestPermissionsResult(102, request.requestedPermissions, results);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + activity.getPackageName(), settings.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void allGrantedAsksNothingAndStays() {
		// With all six granted, a second launch asks for nothing, and an empty result under code
		// 102 leaves it running.
		shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
				"android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE",
				"android.permission.RECORD_AUDIO");
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(second).getLastRequestedPermission());
		second.onRequestPermissionsResult(102, new String[0], new int[0]);
		assertFalse(second.isFinishing());
	}

	private String roomAfterLink(String link) {
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		return call("getShareRoomId", "null");
	}

	@Test
	public void roomLinkAtLaunchAndAsNewIntentThenReset() {
		// The room travels as JSON after "k="; privateroom and gameId arrive as strings and come
		// back as numbers inside the string-escaped returnValue.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gyzj://room?k={\"privateroom\":\"77\",\"gameId\":\"2\"}"));
		Robolectric.buildActivity(MainActivity.class, link).setup();
		assertEquals("{\"returnValue\":\"{\\\"gameId\\\":2,\\\"roomId\\\":77}\"}", call("getShareRoomId", "null"));

		assertEquals("{\"returnValue\":\"{\\\"gameId\\\":5,\\\"roomId\\\":123}\"}",
				roomAfterLink("gyzj://room?k={\"privateroom\":\"123\",\"gameId\":\"5\"}"));
		call("resetShareRoomId", "null");
		assertEquals("{\"returnValue\":\"{\\\"gameId\\\":0,\\\"roomId\\\":0}\"}", call("getShareRoomId", "null"));
	}

	@Test
	public void roomLinkRules() {
		String none = "{\"returnValue\":\"{\\\"gameId\\\":0,\\\"roomId\\\":0}\"}";
		// Starts from no room, so each "none" below shows that link set nothing.
		call("resetShareRoomId", "null");
		// Broken JSON, a room id that is not a number, and a query with no key before "=" are all
		// ignored.
		assertEquals(none, roomAfterLink("gyzj://room?k={privateroom"));
		assertEquals(none, roomAfterLink("gyzj://room?k={\"privateroom\":\"abc\"}"));
		assertEquals(none, roomAfterLink("gyzj://room?={\"privateroom\":\"9\"}"));
		// A room id of 0 counts as no room, even with a game id.
		assertEquals(none, roomAfterLink("gyzj://room?k={\"privateroom\":\"0\",\"gameId\":\"4\"}"));
		// A missing gameId leaves 0 while the room id is still taken.
		assertEquals("{\"returnValue\":\"{\\\"gameId\\\":0,\\\"roomId\\\":9}\"}",
				roomAfterLink("gyzj://room?k={\"privateroom\":\"9\"}"));
	}
}
