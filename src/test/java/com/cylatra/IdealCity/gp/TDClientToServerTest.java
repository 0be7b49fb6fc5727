/*
 * Each test starts a fresh account server on a free port and points the TDClientToServer singleton
 * at it, then sends a login event and reads the LoginResult. SIGN_KEY is a mutable static that the
 * client uses when signing and that AccountServer copies when it is built, so the test saves it in
 * a field and restores it after every test.
 */
package com.cylatra.IdealCity.gp;

import static org.junit.Assert.assertEquals;

import com.juns.sdk.core.api.JunSSdkApi;

import accountserver.AccountServer;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TDClientToServerTest {
	/**
	 * Saved as each test's instance is made, before the test can change it.
	 */
	private final String signKey = TDClientToServer.SIGN_KEY;
	private AccountServer accountServer;

	@Before
	public void startAccountServer() throws Exception {
		accountServer = new AccountServer();
		TDClientToServer.getInstance().setAccountServer(accountServer.url());
	}

	@After
	public void stopAccountServer() {
		// Restored before the server stops, so the next test's server, which copies SIGN_KEY when
		// it is built, gets the usual key.
		TDClientToServer.SIGN_KEY = signKey;
		accountServer.stop();
	}

	private static JSONObject login(String event) throws Exception {
		AppHost.launcher().setup().get().doGameEvent("{\"eventName\":\"" + event + "\"}");
		return AppHost.awaitSent("LoginResult");
	}

	@Test
	public void loginGivesTheSignedInPlayersAccountId() throws Exception {
		JSONObject result = login("Login");
		assertEquals(1, result.getInt("result"));
		// accountId is the uid the server returned, which is the player that the JunS SDK signed
		// in.
		assertEquals(JunSSdkApi.PLAYER_ID, result.getString("accountId"));
	}

	@Test
	public void aWrongSignEndsInTheServersMessage() throws Exception {
		// The server copied the key in Before, so only the client signs with the new one, and the
		// MD5 sign no longer matches.
		TDClientToServer.SIGN_KEY = "another key";
		// SynAccount also answers with a LoginResult, carrying the server's msg as errorMsg.
		JSONObject result = login("SynAccount");
		assertEquals(0, result.getInt("result"));
		assertEquals("sign error", result.getString("errorMsg"));
	}

	@Test
	public void anAccountServerThatIsNotThereEndsInTimeout() throws Exception {
		// With the server stopped, nothing listens on that port, and the game receives the
		// client's fixed timeout text as errorMsg.
		accountServer.stop();
		JSONObject result = login("Login");
		assertEquals(0, result.getInt("result"));
		assertEquals("连接超时！", result.getString("errorMsg"));
	}

	@Test
	public void aReplyThatIsNotJsonEndsInAFailedLogin() throws Exception {
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every path with a 502 and an HTML page, so the reply cannot be parsed as JSON.
		gateway.createContext("/", exchange -> {
			byte[] page = "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(502, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		gateway.start();
		TDClientToServer.getInstance().setAccountServer("http://127.0.0.1:" + gateway.getAddress().getPort() + "/login");
		try {
			assertEquals(0, login("Login").getInt("result"));
		} finally {
			gateway.stop(0);
		}
	}
}
