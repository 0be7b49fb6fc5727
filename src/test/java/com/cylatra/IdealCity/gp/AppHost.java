/*
 * Static helpers the tests share, all working on Robolectric's single application. launcher and
 * sign prepare the app, logged and sent read back what ShadowLog captured, await and awaitSent
 * drive the main looper until a reply appears, and exitStatus traps System.exit. sent depends on
 * UnityPlayer.TAG lines that begin with "UnitySendMessage " and carry one JSON object after the
 * first brace.
 */
package com.cylatra.IdealCity.gp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Runs the app in Robolectric as Android would, for the tests and the start, and reads what the stand-ins log. */
final class AppHost {
	private AppHost() {}

	/** Builds the activity that the manifest launches, from the package's launch intent. */
	@SuppressWarnings("unchecked")
	static ActivityController<UnityPlayerActivity> launcher() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
		// and the next line then throws NullPointerException.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<?> activity = Class.forName(launch.getComponent().getClassName());
		// The cast is unchecked at runtime, so a launcher class that is not a UnityPlayerActivity
		// would only fail where a caller assigns controller.get().
		return Robolectric.buildActivity((Class<UnityPlayerActivity>) activity, launch);
	}

	/** Gives the package the signing certificate that ships with the start, as an installed app has. */
	static void sign() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Read from the test classpath; a missing resource gives null, and readAllBytes then
		// throws NullPointerException.
		try (InputStream cert = AppHost.class.getResourceAsStream("/signing-cert.der")) {
			// Writes into the package info that the shadow package manager keeps, so later lookups
			// in the same test see it: signInfoIsTheCertificatesDigestOrEmpty signs after launch
			// and still gets the digest.
			shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
					.signatures = new Signature[] {new Signature(cert.readAllBytes())};
		}
	}

	/**
	 * Returns the messages only, in logging order; the log grows through a test, so callers
	 * compare sizes or take the last entries to isolate their own.
	 */
	static List<String> logged(String tag) {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** What the app sent the game, as the JSON objects that carry this callBackHandle. */
	static List<JSONObject> sent(String callBackHandle) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (String line : logged(UnityPlayer.TAG)) {
			if (line.startsWith("UnitySendMessage ")) {
				// Everything from the first brace on is parsed, so the prefix may hold anything; a
				// line with no brace makes substring(-1) throw.
				JSONObject json = new JSONObject(line.substring(line.indexOf('{')));
				// optString does not throw for a missing key, so messages without a callBackHandle
				// are skipped rather than failing the search.
				if (callBackHandle.equals(json.optString("callBackHandle"))) {
					found.add(json);
				}
			}
		}
		return found;
	}

	/** Runs the main looper until the condition gives a value, for up to ten seconds. */
	static <T> T await(Callable<T> condition) throws Exception {
		// Wall-clock time bounds the wait rather than the looper's clock, so work on real threads,
		// such as a download or an HTTP call, gets real time to finish.
		long end = System.currentTimeMillis() + 10_000;
		T value;
		while ((value = condition.call()) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not answer in time");
			}
			// idle runs what background work has posted to the main looper, such as AsyncTask
			// results, before the next check; the 20 ms sleep gives those threads time to move on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return value;
	}

	/** The last message with this callBackHandle once it has come, for up to ten seconds. */
	static JSONObject awaitSent(String callBackHandle) throws Exception {
		return await(() -> {
			List<JSONObject> found = sent(callBackHandle);
			// Returns at once if a message with this handle is already in the log, so a second
			// wait in one test would see the first reply unless the caller counts messages itself.
			return found.isEmpty() ? null : found.get(found.size() - 1);
		});
	}

	/** Runs the action and returns the status it calls System.exit with, or null; the process goes on. */
	static Integer exitStatus(Runnable action) {
		// A local SecurityException subclass carries the status out of checkExit and is told apart
		// from any other SecurityException, which still propagates.
		class Exit extends SecurityException {
			final int status;
			Exit(int status) { this.status = status; }
		}
		System.setSecurityManager(new SecurityManager() {
			// Both checkPermission overrides allow everything, so only exit is blocked, and the
			// finally block may remove this manager again.
			@Override public void checkPermission(Permission perm) {}
			@Override public void checkPermission(Permission perm, Object context) {}
			@Override public void checkExit(int status) { throw new Exit(status); }
		});
		try {
			action.run();
			return null;
		} catch (Exit exit) {
			// checkExit throws before the JVM halts, so exit(1) gives 1 here and the test run goes
			// on.
			return exit.status;
		} finally {
			System.setSecurityManager(null);
		}
	}
}
