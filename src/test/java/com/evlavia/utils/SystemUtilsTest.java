/*
 * Robolectric tests for the static bridge methods in SystemUtils. Each test sets up device state
 * through Robolectric shadows, such as the active network, Wi-Fi RSSI, GSM signal, installed
 * packages, permissions or files. It then calls a SystemUtils method, usually with a JSON string,
 * and checks the result. That result is a returned value, an activity started from the shared
 * `activity`, or a callback line in the text that output() returns. The photo test also builds the
 * WebViewActivity that TakePhoto starts and feeds it activity results.
 */
package com.evlavia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.evlavia.mj.gyzj.BridgeTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public class SystemUtilsTest extends BridgeTest {

	/**
	 * A negative type clears the active network to null, which SystemUtils reports as netType 0.
	 * Any other type installs a connected NetworkInfo of that type.
	 */
	private void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Builds a fresh WifiInfo with the given dBm and makes it the connection info of the
	 * application context's WifiManager.
	 */
	private void rssi(int dbm) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setRssi(dbm);
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@Test
	public void netInfoOnWifiMobileAndNone() {
		SystemUtils.init();
		network(ConnectivityManager.TYPE_WIFI);
		rssi(-65);
		// At -65 dBm the level falls in the -51 to -70 band, so it is 3. netType 1 is the code
		// this test expects for TYPE_WIFI.
		assertEquals("{\"netType\":1,\"netLevel\":3}", SystemUtils.getNetInfo());
		// Each pair is {rssi, expected level}, with both sides of every boundary checked: 0 and
		// -50 give 4, -51 to -70 give 3, -71 to -80 give 2, -81 to -100 give 1, and -101 or a
		// positive 1 give 0.
		int[][] bands = {{0, 4}, {-50, 4}, {-51, 3}, {-70, 3}, {-71, 2}, {-80, 2}, {-81, 1}, {-100, 1}, {-101, 0}, {1, 0}};
		for (int[] band : bands) {
			rssi(band[0]);
			assertEquals("rssi " + band[0], band[1], SystemUtils.getWifiLevel());
		}
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Each pair is {GSM dBm, expected level}, and only the GSM strength carries a value.
		// Integer.MAX_VALUE and -109 give 0, -107 and -105 give 1, -103 and -99 give 2, -97 and
		// -91 give 3, and -89 gives 4.
		int[][] signals = {{Integer.MAX_VALUE, 0}, {-109, 0}, {-107, 1}, {-105, 1}, {-103, 2}, {-99, 2}, {-97, 3}, {-91, 3}, {-89, 4}};
		for (int[] signal : signals) {
			shadowOf(phone).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(signal[0], 0, 0),
					new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
			output();
			assertEquals("dBm " + signal[0], signal[1], SystemUtils.getSingnalLevel());
		}
		network(ConnectivityManager.TYPE_MOBILE);
		// On mobile the level comes from the last signal the loop set: -89 dBm gives 4.
		assertEquals("{\"netType\":2,\"netLevel\":4}", SystemUtils.getNetInfo());
		network(-1);
		assertEquals("{\"netType\":0,\"netLevel\":0}", SystemUtils.getNetInfo());
	}

	@Test
	public void clipboardCopiesAndReadsBack() {
		SystemUtils.init();
		// Before anything has been copied, reading the clipboard returns "none".
		assertEquals("none", SystemUtils.getClipboardData());
		// A request without callBackFun is sent first. Only the copyString of the full request is
		// checked when the clipboard is read back.
		SystemUtils.setClipboardData("{\"copyString\":\"skipped\"}");
		SystemUtils.setClipboardData("{\"callBackFun\":\"cb\",\"copyString\":\"room 123\"}");
		output();
		assertEquals("room 123", SystemUtils.getClipboardData());
	}

	@Test
	public void startAppLaunchesInstalledPackageOnly() {
		SystemUtils.init();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		// The package, its activity and a MAIN/LAUNCHER filter let the package manager resolve a
		// launch intent for com.example.other. com.example.none is never installed.
		shadowOf(activity.getPackageManager()).installPackage(other);
		ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);

		SystemUtils.startApp("{\"packageName\":\"com.example.none\"}");
		// peekNextStartedActivity does not consume the entry, so it would still be there for the
		// next check.
		assertNull(shadowOf(activity).peekNextStartedActivity());
		SystemUtils.startApp("{\"packageName\":\"com.example.other\"}");
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void takePhotoWritesCameraOrAlbumPictureAndFinishes() throws Exception {
		File photo = new File(activity.getFilesDir(), "photo.jpg");
		// Holds the JSON up to the type value. Each call appends "camera" or "album" and the
		// closing brace.
		String take = "{\"filePath\":\"" + photo.getPath() + "\",\"type\":";
		SystemUtils.TakePhoto(take + "\"camera\"}");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		// Running setup() on the started intent makes the activity ask for an image capture for
		// result. The test reads that request back.
		WebViewActivity camera = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
		ShadowActivity.IntentForResult asked = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		// The camera result carries a 4x4 bitmap in the "data" extra. After RESULT_OK, the photo
		// file must be non-empty and the activity must be finishing.
		Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		shadowOf(camera).receiveResult(asked.intent, Activity.RESULT_OK, shot);
		assertTrue(photo.length() > 0);
		assertTrue(camera.isFinishing());

		File picked = new File(activity.getFilesDir(), "picked.png");
		Files.write(picked.toPath(), new byte[]{7, 8, 9});
		SystemUtils.TakePhoto(take + "\"album\"}");
		WebViewActivity album = Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		asked = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		shadowOf(album).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// After a pick, the photo file holds the 3 bytes of the picked file.
		assertEquals(3, photo.length());

		SystemUtils.TakePhoto(take + "\"camera\"}");
		WebViewActivity cancelled = Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
		// A cancelled capture finishes the activity and leaves the 3-byte file from the album step
		// as it was.
		assertEquals(3, photo.length());
	}

	@Test
	public void oaidIsSentOnTheFirstCallOnly() {
		SystemUtils.getOAId("{\"callBackFun\":\"onOAID\"}");
		String out = output();
		// (?s) lets .* span earlier output lines. The callback must be the last line, with
		// returnValue 1 and a 36-character lowercase UUID string as the OAID.
		assertTrue(out.matches("(?s).*ComSdkObservers Receive onOAID\\._\\.\\{\"returnValue\":1,\"OAID\":\"[0-9a-f-]{36}\"\\}\n"));
		SystemUtils.getOAId("{\"callBackFun\":\"again\"}");
		// A second request prints nothing with its callback name, so the OAID goes out only once.
		assertFalse(output().contains("again"));
	}

	@Test
	public void imeiNeedsPhoneStatePermission() {
		TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(manager).setDeviceId("861234567890123");
		// Even with a device id set, getImei returns an empty string until READ_PHONE_STATE is
		// granted.
		assertEquals("", SystemUtils.getImei());
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertEquals("861234567890123", SystemUtils.getImei());
	}

	@Test
	public void installApkStartsInstallerWithContentUri() throws Exception {
		File apk = new File(activity.getFilesDir(), "update.apk");
		Files.write(apk.toPath(), new byte[]{1});
		SystemUtils.installAPK("{\"apkPath\":\"" + apk.getPath() + "\",\"callBackFun\":\"cb\"}");
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The APK is passed as a content URI under "<package>.fileprovider" with path
		// files/update.apk, not as a file URI.
		assertEquals("content://" + activity.getPackageName() + ".fileprovider/files/update.apk", installer.getDataString());
		assertTrue(output().endsWith("ComSdkObservers Receive cb._.{\"returnValue\":1}\n"));

		// A path with no file behind it reports returnValue 0 and starts no installer.
		SystemUtils.installAPK("{\"apkPath\":\"" + apk.getPath() + ".none\",\"callBackFun\":\"cb\"}");
		assertTrue(output().endsWith("ComSdkObservers Receive cb._.{\"returnValue\":0}\n"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void checkLBAsksTheUpdateSdk() {
		// The LebianSdk stub prints the line checked here when queryUpdate is reached.
		SystemUtils.CheckLB();
		assertTrue(output().contains("LebianSdk: update check asked for " + activity.getPackageName()));
	}
}
