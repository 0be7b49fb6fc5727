/*
 * Declares everything an adapter must accept: initSDK with the activity, the activity's lifecycle,
 * result and back callbacks, and the game's requests, most of which carry their fields in a
 * JSONObject. In UnityPlayerActivityTest the SDK is initialised before its onCreate arrives, and
 * the lifecycle methods then follow the activity's own order.
 */
package com.cylatra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;

/**
 * A sign-in and payment channel. SDKManager routes the game's events and the activity's
 * lifecycle to the adapter it was initialised with.
 */
public interface ISDKAdapter {
	void initSDK(Activity act);
	String getSDKAdapterName();

	void onCreate();
	void onStart();
	void onResume();
	void onPause();
	void onStop();
	void onDestroy();
	/**
	 * Called on the way back from stop and ahead of onStart, as the SDK log in the lifecycle test
	 * shows.
	 */
	void onRestart();
	void onConfigurationChanged(Configuration newConfig);
	void onNewIntent(Intent intent);
	/**
	 * Gets the activity's result arguments unchanged; the lifecycle test logs request code 7 and
	 * RESULT_OK as -1.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	void onBackPressed();

	void doSDKLogin(JSONObject jObj);
	void doSDKLogout();
	void doSDKSwitch(JSONObject jObj);
	void platformLogin(JSONObject jObj);
	void doSDKPay(JSONObject jObj);
	void doSDKSubmitInfo(JSONObject jsonObject);
	void doSDKExtraBuriedPoint(JSONObject jObj);
	/**
	 * The two push calls take the event as an unparsed JSON string, unlike the other requests,
	 * which get a JSONObject.
	 */
	void doSDKSetPushTag(String jsonString);
	void doSDKGetPushSdkConf(String jsonString);
	void inAppPurchaseEvent(JSONObject jObj);
	void payGoogleSuccess(JSONObject jObj);
	void payGoogleFailed(JSONObject jObj);
	void queryGoodsPrice(JSONObject jObj);
	void binding(JSONObject jObj);
	void unbind(JSONObject jObj);
	void generateTakeOverCode(JSONObject jObj);
	void updateTakeOverCodePassWord(JSONObject jObj);
	void searchTakeOverCode(JSONObject jObj);
	void showUserCenter();
	void showFAQS(JSONObject jObj);
	void showSingleFAQ(JSONObject jObj);
	void showConversation(JSONObject jObj);
	void share(JSONObject jObj);
	void setLanguage(JSONObject jObj);
	void translate(JSONObject jObj);
	void getHeadImage(JSONObject jObj);
	void giveALike(JSONObject jObj);
	void watchAd(JSONObject jObj);
	void newGame(JSONObject jObj);
}
