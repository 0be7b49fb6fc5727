/*
 * Prepares the environment once, then replays the events file line by line. Each line runs under
 * AppHost.exitStatus, so a System.exit ends the replay with its status printed instead of stopping
 * the JVM, and quiet then lets the app's replies settle before the next line. The account server,
 * the signing certificate and the disk figures are set before the activity is built. Output goes
 * to standard output: "> " before each line read, "< " before a result or error, and the Android
 * log through ShadowLog.stream.
 */
package com.cylatra.IdealCity.gp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.cylatra.sdk.SDKManager;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import accountserver.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start (README): launches the app in Robolectric, its Android host, and plays the Unity
 * game's part from the events file given by -Devents: a JSON line goes to doGameEvent, any other
 * line is a method name and string arguments, called on the activity, else on SDKManager.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() throws Exception {
		// Sends every Android log line to standard output as it is written, so the run shows what
		// the app and its libraries log.
		ShadowLog.stream = System.out;
		AccountServer accountServer = new AccountServer();
		TDClientToServer.getInstance().setAccountServer(accountServer.url());
		AppHost.sign();
		// The device's data storage, as this machine reports it.
		File data = Environment.getDataDirectory();
		File disk = new File(System.getProperty("user.dir"));
		// registerStats takes block counts, so this machine's byte counts are divided by the
		// shadow's block size; the counts are registered for the data directory that
		// Utils.GetFreeDiskSpace reads.
		ShadowStatFs.registerStats(data, (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
				(int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));

		ActivityController<UnityPlayerActivity> controller = AppHost.launcher().setup();
		UnityPlayerActivity activity = controller.get();
		Integer exit = null;
		// -Devents names the file; without it, getProperty gives null and Paths.get throws
		// NullPointerException.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("events")))) {
			if (line.isBlank()) {
				continue;
			}
			System.out.println("> " + line);
			exit = AppHost.exitStatus(() -> {
				try {
					// Trimming keeps leading whitespace from making an empty first word on split,
					// and lets a JSON line be recognised by its first character.
					play(activity, line.trim());
				} catch (ReflectiveOperationException e) {
					// Only reflective failures are caught; for InvocationTargetException the cause
					// is the called method's own exception, which is what gets printed. Unchecked
					// exceptions from doGameEvent end the run.
					System.out.println("< " + (e.getCause() != null ? e.getCause() : e));
				}
			});
			if (exit != null) {
				System.out.println("< the process exits with status " + exit);
				break;
			}
			// Lets replies from background work reach the main looper before the next line is
			// read, so the output stays in event order.
			quiet();
		}
		if (exit == null) {
			// Skipped after an exit; otherwise the activity is taken down in order, so its closing
			// callbacks are logged too.
			controller.pause().stop().destroy();
		}
		accountServer.stop();
	}

	private static void play(UnityPlayerActivity activity, String line) throws ReflectiveOperationException {
		if (line.startsWith("{")) {
			activity.doGameEvent(line);
			return;
		}
		// For example, the line "getSignInfo SHA1" calls getSignInfo("SHA1") with one String
		// argument.
		String[] words = line.split("\\s+");
		Object[] args = Arrays.copyOfRange(words, 1, words.length);
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Object target = activity;
		Method method;
		try {
			// Only public methods that take exactly that many Strings match, and the activity is
			// tried first, so a name that both classes have runs on the activity.
			method = activity.getClass().getMethod(words[0], types);
		} catch (NoSuchMethodException e) {
			target = SDKManager.getInstance();
			method = SDKManager.class.getMethod(words[0], types);
		}
		Object result = method.invoke(target, args);
		// A byte[] result is printed as its length and then its bytes as text in the platform
		// charset, so a five-byte result hello prints as byte[5] hello.
		System.out.println("< " + (result instanceof byte[] ? "byte[" + ((byte[]) result).length + "] "
				+ new String((byte[]) result) : result));
	}

	/** Runs the main looper until nothing more is logged for half a second, for up to ten seconds. */
	private static void quiet() throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		long lastChange = System.currentTimeMillis();
		int seen = ShadowLog.getLogs().size();
		// Every new log line restarts the half second, so a steady stream of output keeps the loop
		// running until the ten-second limit.
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - lastChange < 500) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			if (ShadowLog.getLogs().size() != seen) {
				seen = ShadowLog.getLogs().size();
				lastChange = System.currentTimeMillis();
			}
		}
	}
}
