/*
 * Checks the JSON dispatch of UnityCallUtils and the calls answered directly through it: location,
 * metadata and customer service. Unknown names, blank names, missing keys and text that is not
 * JSON all get an empty answer. Location is tried first without permission, then again after
 * granting fine location and giving the GPS provider a last known fix. Metadata is read both
 * through the dispatch and through SystemUtils.getMetaData.
 */
package com.evlavia.mj.gyzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class UnityCallUtilsTest extends BridgeTest {

	@Test
	public void dispatchAnswersEmptyForUnknownOrBadInput() {
		// doInit answers empty but is still received: its name is logged under the UnityCallUtils
		// tag.
		assertEquals("", call("doInit", "null"));
		assertTrue(ShadowLog.getLogsForTag("UnityCallUtils").stream().anyMatch(l -> l.msg.equals("doInit")));
		assertEquals("", call("noSuchCall", "{}"));
		assertEquals("", call("  ", "null"));
		assertEquals("", UnityCallUtils._CallNativeFunction("{\"parameters\":{}}"));
		assertEquals("", UnityCallUtils._CallNativeFunction("not json"));
		// Parameters that are a JSON string instead of an object also answer empty.
		assertEquals("", call("getShareRoomId", "\"not an object\""));
	}

	@Test
	public void locationAsksPermissionThenAnswersTheFix() {
		String zeros = "{\"returnValue\":\"{\\\"latitude\\\":0.000000,\\\"longitude\\\":0.000000}\"}";
		// Without permission the answer is zeros and a location request is made with code 1000.
		assertEquals(zeros, call("getLocation", "null"));
		assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals("{\"returnValue\":0}", call("isLocationEnable", "null"));

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		assertEquals("{\"returnValue\":1}", call("isLocationEnable", "null"));
		// Coordinates are written with six decimals, so 31.23 becomes 31.230000.
		assertEquals("{\"returnValue\":\"{\\\"latitude\\\":31.230000,\\\"longitude\\\":121.470000}\"}", call("getLocation", "null"));
	}

	@Test
	public void metaDataFromBothBridges() {
		assertEquals("mi", call("getMetaData", "{\"key\":\"channel\",\"isInt\":0}"));
		assertEquals("", call("getMetaData", "{\"key\":\"missing\",\"isInt\":0}"));
		// With isInt 1 an integer value comes back as its text and a missing key as "0"; without
		// isInt, even an existing key answers empty.
		assertEquals("5", com.evlavia.utils.SystemUtils.getMetaData("{\"key\":\"gameId\",\"isInt\":1}"));
		assertEquals("0", com.evlavia.utils.SystemUtils.getMetaData("{\"key\":\"missing\",\"isInt\":1}"));
		assertEquals("", com.evlavia.utils.SystemUtils.getMetaData("{\"key\":\"channel\"}"));
	}

	@Test
	public void customServiceOpensChatWithTitle() {
		call("customService", "{\"title\":\"客服\"}");
		assertTrue(output().contains("Qiyu customer service: \"客服\" for " + activity.getPackageName()));
		call("customService", "null");
		assertTrue(output().contains("Qiyu customer service: \"\""));
		call("customService", "{}");
		// Text after the first "" must hold no second Qiyu line, so parameters without a title
		// open no service screen.
		assertFalse(output().split("\"\"")[1].contains("Qiyu"));
	}
}
