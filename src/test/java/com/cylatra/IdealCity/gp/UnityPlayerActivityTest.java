/*
 * Launches the activity through AppHost for each test and checks what reaches the Unity player and
 * the JunS SDK, as the two logs record them, plus the activity's device queries: device id, free
 * space, notch height, signature digest and asset bytes. Device conditions are set through
 * Robolectric shadows before each query; the notch test also changes static flags and restores
 * them in finally.
 */
package com.cylatra.IdealCity.gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.huawei.android.util.HwNotchSizeUtil;
import com.juns.sdk.core.api.JunSSdkApi;
import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
	private static UnityPlayerActivity launch() throws Exception {
		return AppHost.launcher().setup().get();
	}

	@Test
	public void startSetsThePlayerViewAndInitialisesTheSdk() throws Exception {
		UnityPlayerActivity activity = launch();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The player view is the first child of the content view, so setContentView must have been
		// given mUnityPlayer itself.
		assertSame(activity.mUnityPlayer, content.getChildAt(0));
		// The SDK is initialised and given its logout callback before the lifecycle starts; setup
		// runs create, start and resume, which arrive as the last three lines.
		assertEquals(Arrays.asList("sdkInit appKey=YOUR_JUNS_APP_KEY", "setLogoutCallback", "sdkOnCreate",
				"sdkOnStart", "sdkOnResume"), AppHost.logged(JunSSdkApi.TAG));
	}

	@Test
	public void lifecycleAndInputReachThePlayerAndTheSdk() throws Exception {
		ActivityController<UnityPlayerActivity> controller = AppHost.launcher().setup();
		UnityPlayerActivity activity = controller.get();
		// Clearing the log after setup leaves only this test's calls in both logs.
		ShadowLog.clear();
		// restart goes through onRestart and then onStart, so the SDK logs sdkOnRestart before
		// sdkOnStart, while the player only logs start.
		controller.pause().stop().restart().resume();
		controller.newIntent(new Intent("again"));
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		activity.onActivityResult(7, Activity.RESULT_OK, null);
		activity.onRequestPermissionsResult(8, new String[] {"p"}, new int[] {0});
		controller.windowFocusChanged(false);
		// Three memory calls give only two lowMemory lines in the player's log, so one of the trim
		// levels is not passed on.
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
		activity.onLowMemory();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		// A multiple-character key event has keycode 0 and action 2 (ACTION_MULTIPLE); KEYCODE_A
		// is 29, as the first two injectEvent lines show.
		activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "ab", 0, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
		controller.pause().stop().destroy();
		// Window focus, memory and input reach only the player, while the new intent, the activity
		// result and the permission result reach only the SDK; the configuration change reaches
		// both.
		assertEquals(Arrays.asList("pause", "stop", "start", "resume", "configurationChanged orientation 2",
				"windowFocusChanged false", "lowMemory", "lowMemory", "injectEvent key 29 action 0",
				"injectEvent key 29 action 1", "injectEvent key 0 action 2", "injectEvent ACTION_DOWN",
				"injectEvent ACTION_HOVER_MOVE", "pause", "stop", "quit"), AppHost.logged(UnityPlayer.TAG));
		assertEquals(Arrays.asList("sdkOnPause", "sdkOnStop", "sdkOnRestart", "sdkOnStart", "sdkOnResume",
				"sdkOnNewIntent again", "sdkOnConfigurationChanged orientation 2", "sdkOnActivityResult 7 -1",
				"sdkOnRequestPermissionsResult 8 [p] [0]", "sdkOnPause", "sdkOnStop", "sdkOnDestroy"),
				AppHost.logged(JunSSdkApi.TAG));
	}

	@Test
	public void backExitsTheProcessWithStatusOneOnceTheSdkConfirms() throws Exception {
		UnityPlayerActivity activity = launch();
		// exitStatus traps the exit and returns 1, so the test process survives the back event.
		assertEquals(Integer.valueOf(1), AppHost.exitStatus(() -> activity.doGameEvent("{\"eventName\":\"OnBackPressed\"}")));
		// The confirmation is logged before the exit, which is why it is still in the log after
		// the trapped System.exit.
		assertTrue(AppHost.logged(JunSSdkApi.TAG).contains("sdkGameExit confirmed"));
	}

	@Test
	public void deviceIdStaysTheSameAcrossCallsAndLaunches() throws Exception {
		String id = launch().GetDeveceUUID();
		// Parsing and printing again only round-trips a canonical lowercase UUID, so this checks
		// the id's format.
		assertEquals(id, UUID.fromString(id).toString());
		// A second launch in the same test shares the application's stored data, so the id must be
		// the one already stored, not a new one.
		UnityPlayerActivity next = launch();
		assertEquals(id, next.GetDeveceUUID());
		assertEquals(id, next.GetDeveceUUID());
	}

	@Test
	public void freeDiskSpaceIsTheDataStoragesAvailableBytes() throws Exception {
		// 1000 total, 300 free and 200 available blocks; the expected value uses the available
		// count, not the free one.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 200);
		assertEquals(String.valueOf(200L * ShadowStatFs.BLOCK_SIZE), launch().GetFreeDiskSpace());
	}

	@Test
	public void aScreenAtMostTwiceAsTallAsWideHasNoNotch() throws Exception {
		ShadowBuild.setBrand("Google");
		// With the default qualifiers the screen is at most twice as tall as wide, so 0 is
		// expected whatever the brand.
		assertEquals(0, launch().GetNotchScreenHeight());
	}

	@Test
	@Config(qualifiers = "w360dp-h780dp-xxhdpi")
	public void notchHeightFollowsTheBrandOnATallScreen() throws Exception {
		// 1080x2340 pixels: heights are divided by min(1080 / 640, 2340 / 1136) = 1.6875.
		UnityPlayerActivity activity = launch();
		int statusBar = activity.getResources().getDimensionPixelSize(
				activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
		// The expected value is truncated, so a status bar of 63 pixels would give 37.
		int scaledStatusBar = (int) (statusBar / 1.6875f);
		assertNotEquals(0, scaledStatusBar);
		String[] brands = {"Google", "samsung", "Xiaomi", "vivo", "OPPO", "HUAWEI", "HONOR"};
		int[] heights = new int[brands.length];
		for (int i = 0; i < brands.length; i++) {
			ShadowBuild.setBrand(brands[i]);
			heights[i] = activity.GetNotchScreenHeight();
		}
		// No notch found: the ratio rule, except for samsung and HONOR.
		assertArrayEquals(new int[] {26, 0, 26, scaledStatusBar, 26, 26, 0}, heights);

		// The system property makes the third brand report a notch, so its answer changes from 26
		// to the scaled status bar.
		ShadowSystemProperties.override("ro.miui.notch", "1");
		ShadowBuild.setBrand("Xiaomi");
		assertEquals(scaledStatusBar, activity.GetNotchScreenHeight());
		// The package manager feature does the same for the fifth brand.
		shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
		ShadowBuild.setBrand("OPPO");
		assertEquals(scaledStatusBar, activity.GetNotchScreenHeight());
		// hasNotchInScreen now returns true; finally clears the flag so later tests see no notch.
		HwNotchSizeUtil.notch = true;
		try {
			ShadowBuild.setBrand("HONOR");
			// the height is the second of the reported size: 81 / 1.6875
			assertEquals(48, activity.GetNotchScreenHeight());
		} finally {
			HwNotchSizeUtil.notch = false;
		}
	}

	@Test
	public void signInfoIsTheCertificatesDigestOrEmpty() throws Exception {
		UnityPlayerActivity activity = launch();
		// Before sign the package has no signature, so the digest comes back empty rather than as
		// an error.
		assertEquals("", activity.getSignInfo("SHA1"));
		AppHost.sign();
		// keytool -printcert -file src/test/resources/signing-cert.der
		assertEquals("4F:9D:95:03:7F:59:66:A7:F7:77:5C:E1:13:3A:B3:BD:75:7D:51:87", activity.getSignInfo("SHA1"));
		// An algorithm that MessageDigest does not know also gives the empty string rather than an
		// exception.
		assertEquals("", activity.getSignInfo("NO-SUCH-DIGEST"));
	}

	@Test
	public void readAllBytesGivesTheWholeAssetOrNull() throws Exception {
		UnityPlayerActivity activity = launch();
		// Compared with the file in the source tree, so the whole asset must come back, not only
		// its first buffer.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/placeholder.txt")),
				activity.ReadAllBytes("placeholder.txt"));
		// A missing asset gives null rather than throwing.
		assertNull(activity.ReadAllBytes("missing.bin"));
	}
}
