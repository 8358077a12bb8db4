package com.evlavia.mj.gyzj;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Launches MainActivity and runs UnityCallUtils.init as the game's scripts do at start. */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTest {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout;

	/** Each test starts as a new process would, with the bridges' static state fresh. */
	@Before
	public void launch() throws Exception {
		UnityCallUtils.sdkUtils = new SdkUtils();
		setStatic(UnityCallUtils.class, "isFirstGetLocation", true);
		setStatic(com.evlavia.utils.SystemUtils.class, "instance", null);
		setStatic(com.evlavia.utils.SystemUtils.class, "miitHelper", null);
		stdout = System.out;
		System.setOut(new PrintStream(out, true));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		shadowOf(activity).clearNextStartedActivities();
		UnityCallUtils.init(UnityPlayer.currentActivity);
	}

	@After
	public void restore() {
		System.setOut(stdout);
	}

	/** Runs what is posted to the main looper, then gives all that reached Unity and the output. */
	protected String output() {
		shadowOf(getMainLooper()).idle();
		return out.toString();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static String call(String functionName, String parameters) {
		return UnityCallUtils._CallNativeFunction("{\"functionName\":\"" + functionName + "\",\"parameters\":" + parameters + "}");
	}
}
