/*
 * Drives the JunS channel through doGameEvent on a freshly launched activity and checks both
 * sides: the lines the SDK logs under JunSSdkApi.TAG, and the messages to the game that
 * AppHost.sent finds. The pay test changes the SDK singleton's answer and restores it in finally,
 * so later tests get the unpaid answer again.
 */
package com.cylatra.IdealCity.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.juns.sdk.core.api.JunSSdkApi;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JUNSSDKAdapterTest {
	/**
	 * One pay event, used twice; its callBackInfo cb-1 must come back in the PayResult under
	 * callbackInfo, with a lowercase b.
	 */
	private static final String PAY = "{\"eventName\":\"Pay\",\"price\":6,\"productName\":\"gems\",\"callBackInfo\":\"cb-1\","
			+ "\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":4,\"zoneId\":\"z1\",\"zoneName\":\"Zone\"}";

	@Test
	public void logoutEndsInLogoutResultOne() throws Exception {
		AppHost.launcher().setup().get().doGameEvent("{\"eventName\":\"Logout\"}");
		assertEquals(1, AppHost.awaitSent("LogoutResult").getInt("result"));
	}

	@Test
	public void payIsUnpaidUnlessTheSdkAnswers2000() throws Exception {
		UnityPlayerActivity activity = AppHost.launcher().setup().get();
		activity.doGameEvent(PAY);
		// The first pay gets the SDK's default answer, which the order line below shows as code
		// 2001; the game sees it as result 0.
		JSONObject unpaid = AppHost.awaitSent("PayResult");
		assertEquals(0, unpaid.getInt("result"));
		assertEquals("cb-1", unpaid.getString("callbackInfo"));
		List<String> logged = AppHost.logged(JunSSdkApi.TAG);
		String order = logged.get(logged.size() - 1);
		// orderId is only checked as a fixed prefix followed by digits, so the test does not
		// depend on how the number is formed.
		assertTrue(order, order.matches("sdkPay orderId=dfh_junssdk\\d+ money=6 orderName=gems ext=cb-1 roleId=r1 "
				+ "roleName=Hero roleLevel=4 serverId=z1 serverName=Zone rate=10 -> code 2001"));

		JunSSdkApi.getInstance().answerPayWith(2000);
		try {
			// sent is read straight after this call without waiting, so the test needs the second
			// PayResult to be sent within doGameEvent.
			activity.doGameEvent(PAY);
		} finally {
			JunSSdkApi.getInstance().answerPayWith(JunSSdkApi.PAY_UNPAID);
		}
		List<JSONObject> results = AppHost.sent("PayResult");
		assertEquals(2, results.size());
		// Index 1 is the second pay's answer: code 2000 from the SDK becomes result 1.
		assertEquals(1, results.get(1).getInt("result"));
	}

	@Test
	public void roleInfoReachesTheSdkFromAnObjectOrAString() throws Exception {
		UnityPlayerActivity activity = AppHost.launcher().setup().get();
		String role = "{\"zoneId\":\"z1\",\"zoneName\":\"Zone\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"createTime\":\"1700000000\",\"roleLevel\":\"%d\"}";
		// The first two events give data in two ways, an embedded object for SubmitInfo and a
		// JSON-quoted string for NewSubmitInfo, and both must reach the SDK with the same fields.
		activity.doGameEvent("{\"eventName\":\"SubmitInfo\",\"subEventName\":\"RoleLogin\",\"data\":" + String.format(role, 3) + "}");
		activity.doGameEvent("{\"eventName\":\"NewSubmitInfo\",\"subEventName\":\"CreateRole\",\"data\":"
				+ JSONObject.quote(String.format(role, 1)) + "}");
		activity.doGameEvent("{\"eventName\":\"SubmitInfo\",\"subEventName\":\"LevelUp\",\"data\":" + String.format(role, 4) + "}");
		List<String> logged = AppHost.logged(JunSSdkApi.TAG);
		String fields = " serverId=z1 serverName=Zone roleId=r1 roleName=Hero timeCreate=1700000000 roleLevel=";
		// Sub-events map to SDK types: RoleLogin to roleEnter, CreateRole to roleCreate and
		// LevelUp to roleUpgrade; roleLevel arrives as a string and is logged as the number.
		assertEquals(Arrays.asList("sdkSubmitInfo type=roleEnter" + fields + 3, "sdkSubmitInfo type=roleCreate" + fields + 1,
				"sdkSubmitInfo type=roleUpgrade" + fields + 4), logged.subList(logged.size() - 3, logged.size()));
	}
}
