/*
 * Checks the download, the events this channel ignores and the clipboard, all through a launched
 * activity's game-event entry. The download helper notes how many DownloadCallBack messages exist
 * before it starts, so it only reads its own, and waits until the newest one has a non-zero state;
 * the assertions read state 0 as progress, 1 as success and -1 as failure.
 */
package com.cylatra.IdealCity.gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cylatra.sdk.SDKManager;
import com.juns.sdk.core.api.JunSSdkApi;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	/** The DownloadCallBack messages of one download, up to its end. */
	private static List<JSONObject> download(String url, File file) throws Exception {
		// before separates this download's messages from an earlier one in the same test, as in
		// the bad-url test, which downloads twice.
		int before = AppHost.sent("DownloadCallBack").size();
		AppHost.launcher().setup().get().doGameEvent(new JSONObject().put("eventName", "DownloadFile")
				.put("downloadUrl", url).put("zipfullPath", file.getPath()).toString());
		return AppHost.await(() -> {
			List<JSONObject> all = AppHost.sent("DownloadCallBack");
			List<JSONObject> sent = all.subList(before, all.size());
			// Returning null keeps AppHost.await polling; returning the list ends the wait once
			// the newest message is no longer progress.
			return !sent.isEmpty() && sent.get(sent.size() - 1).getInt("state") != 0 ? sent : null;
		});
	}

	@Test
	public void downloadWritesTheFileAndReportsTheBytesThenSuccess() throws Exception {
		// Seeding Random with 1 gives the same 40,000 bytes on every run, more than DownloadTask's
		// 8192-byte buffer, so several progress messages arrive.
		byte[] body = new byte[40_000];
		new Random(1).nextBytes(body);
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/data.zip", exchange -> {
			// A positive length sends a fixed Content-Length, so the client knows where the body
			// ends.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			File file = new File(folder.getRoot(), "patch/data.zip");
			List<JSONObject> sent = download("http://127.0.0.1:" + server.getAddress().getPort() + "/data.zip", file);
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));
			// The message before the success is the last progress report, and its downloadedBytes
			// must equal the full 40,000.
			JSONObject lastProgress = sent.get(sent.size() - 2);
			assertEquals(0, lastProgress.getInt("state"));
			assertEquals(body.length, lastProgress.getInt("downloadedBytes"));
			assertEquals(1, sent.get(sent.size() - 1).getInt("state"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aBadUrlOrAnAnswerThatIsNotOkFailsTheDownload() throws Exception {
		// No context is registered, so the server answers every path with 404, which DownloadTask
		// treats as failure before any file is created.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		try {
			File file = new File(folder.getRoot(), "missing.zip");
			List<JSONObject> sent = download("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.zip", file);
			// Exactly one message: the status check fails before any progress is published.
			assertEquals(1, sent.size());
			assertEquals(-1, sent.get(0).getInt("state"));
			assertTrue(!file.exists());
		} finally {
			server.stop(0);
		}
		// OkHttp's Request.Builder rejects a string that is not a url, so this download also ends
		// in state -1.
		assertEquals(-1, download("not a url", new File(folder.getRoot(), "x.zip")).get(0).getInt("state"));
	}

	@Test
	public void eventsThisChannelLeavesEmptyReachNeitherTheSdkNorTheGame() throws Exception {
		UnityPlayerActivity activity = AppHost.launcher().setup().get();
		int sdkCalls = AppHost.logged(JunSSdkApi.TAG).size();
		int engineCalls = AppHost.logged(UnityPlayer.TAG).size();
		// Unknown is not a defined event; it must be ignored like the others, with no message to
		// the game.
		for (String event : new String[] {"Binding", "ShowFAQS", "WatchAd", "GetPushInfo", "SetPushTag", "Unknown"}) {
			activity.doGameEvent("{\"eventName\":\"" + event + "\"}");
		}
		// Comparing the sizes taken before the loop proves that no event added a line under either
		// tag.
		assertEquals(sdkCalls, AppHost.logged(JunSSdkApi.TAG).size());
		assertEquals(engineCalls, AppHost.logged(UnityPlayer.TAG).size());
		assertNull(activity.getSDKAdapterName());
	}

	@Test
	public void copyToBoardSetsTheClipboard() throws Exception {
		AppHost.launcher().setup().get().doGameEvent("{\"eventName\":\"CopyToBoard\",\"param\":\"code 42\"}");
		// The event's param is what lands on the clipboard; setClipBoardText then replaces it
		// directly.
		assertEquals("code 42", SDKManager.getInstance().getClipBoardText());
		SDKManager.getInstance().setClipBoardText("other");
		assertEquals("other", SDKManager.getInstance().getClipBoardText());
	}
}
