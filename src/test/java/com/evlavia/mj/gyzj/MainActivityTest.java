package com.evlavia.mj.gyzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends BridgeTest {

	@Test
	public void launchAsksSixPermissionsAndDenialOpensSettings() {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(102, request.requestCode);
		assertEquals(6, request.requestedPermissions.length);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		int[] results = {0, 0, 0, 0, PackageManager.PERMISSION_DENIED, 0};
		activity.onRequestPermissionsResult(102, request.requestedPermissions, results);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + activity.getPackageName(), settings.getDataString());
		assertTrue(activity.isFinishing());
	}
}
