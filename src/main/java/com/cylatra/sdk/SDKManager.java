/*
 * Bridges game requests to a pluggable ISDKAdapter through one lazily created instance. init
 * stores the activity and the adapter, then starts the adapter; after that the activity's
 * lifecycle calls are forwarded, each a no-op while no adapter is set. doGameEvent parses a JSON
 * string and routes it by eventName to an adapter method, or handles clipboard copying and file
 * downloads itself. Download progress and results go back to the game as JSON messages sent
 * through UnityPlayer.
 */
package com.cylatra.sdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.cylatra.util.DownloadListener;
import com.cylatra.util.DownloadTask;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager {
	static SDKManager instance;
	/**
	 * Created on the first getInstance call; later calls return the same object.
	 */
	public static SDKManager getInstance() {
		if(instance == null) {
			instance = new SDKManager();
		}
		return instance;
	}
	
	private ISDKAdapter mSDKAdapter = null;
	/**
	 * Set by init; the clipboard methods dereference it, so they need init to have run.
	 */
	private Activity mMainAct = null;
	private String TAG = "SDKManager";
	
	/**
	 * Both fields are stored before initSDK runs, so calls that reach SDKManager during adapter
	 * initialization already find them.
	 */
	public void init(Activity act, ISDKAdapter sdkAdapter) {
		mMainAct = act;
		mSDKAdapter = sdkAdapter;
		sdkAdapter.initSDK(act);
	}
	
	public String getSDKAdapterName(){
		if(mSDKAdapter != null){
			return mSDKAdapter.getSDKAdapterName();
		}

		return "";
	}
	
	/**
	 * A missing eventName or malformed JSON throws JSONException, which is printed, and nothing is
	 * dispatched; unknown names are ignored. Unlike the lifecycle forwarders, this method uses
	 * mSDKAdapter without a null check, so init must have run.
	 */
	public void doGameEvent(String jsonInfo) {
		try {
			JSONObject jparams = new JSONObject(jsonInfo);
			String eventName = jparams.getString("eventName");
			if(eventName.equals("Binding")){
				mSDKAdapter.binding(jparams);
			}else if(eventName.equals("Unbind")){
				mSDKAdapter.unbind(jparams);
			}else if(eventName.equals("Pay")){
				mSDKAdapter.doSDKPay(jparams);
			}else if(eventName.equals("PayGoogleFailed")){
				mSDKAdapter.payGoogleFailed(jparams);
			}else if(eventName.equals("PayGoogleSuccess")){
				mSDKAdapter.payGoogleSuccess(jparams);
			}else if(eventName.equals("ShowFAQS")){
				mSDKAdapter.showFAQS(jparams);
			}else if(eventName.equals("ShowSingleFAQ")){
				mSDKAdapter.showSingleFAQ(jparams);
			}else if(eventName.equals("Conversation")){
				mSDKAdapter.showConversation(jparams);
			}else if(eventName.equals("SwitchAccount")){
				// SwitchAccount and Switch below reach the same adapter method.
				mSDKAdapter.doSDKSwitch(jparams);
			}else if(eventName.equals("QueryGoodsPrice")){
				mSDKAdapter.queryGoodsPrice(jparams);
			}else if(eventName.equals("Shared")){
				mSDKAdapter.share(jparams);
			}else if(eventName.equals("GetPushInfo") || eventName.equals("SetTags") ){
				// these events are ignored
			}else if(eventName.equals("SubmitInfo")){
				mSDKAdapter.doSDKSubmitInfo(jparams);
			}else if(eventName.equals("GiveALike")){
				mSDKAdapter.giveALike(jparams);
			}else if(eventName.equals("Login")){
				mSDKAdapter.doSDKLogin(jparams);
			}else if(eventName.equals("Logout")){
				mSDKAdapter.doSDKLogout();
			}else if(eventName.equals("Switch")){
				mSDKAdapter.doSDKSwitch(jparams);
			}else if(eventName.equals("SetPushTag")){
				// These two pass the raw JSON string, not the parsed object.
				mSDKAdapter.doSDKSetPushTag(jsonInfo);
			}else if(eventName.equals("GetPushSdkConf")){
				mSDKAdapter.doSDKGetPushSdkConf(jsonInfo);
			}else if(eventName.equals("OnBackPressed")){
				mSDKAdapter.onBackPressed();
			}else if(eventName.equals("GetHeadImage")){
				mSDKAdapter.getHeadImage(jparams);
			}else if(eventName.equals("SetLanguage")){
				mSDKAdapter.setLanguage(jparams);
			}else if(eventName.equals("CopyToBoard")){
				// Handled here instead of by the adapter; a missing param copies an empty string.
				setClipBoardText(jparams.optString("param"));
			}else if(eventName.equals("GenerateTakeOverCode")){
				mSDKAdapter.generateTakeOverCode(jparams);
			}else if(eventName.equals("UpdateTakeOverCodePassWord")){
				mSDKAdapter.updateTakeOverCodePassWord(jparams);
			}else if(eventName.equals("SearchTakeOverCode")){
				mSDKAdapter.searchTakeOverCode(jparams);
			}else if(eventName.equals("showAccountManager")){
				mSDKAdapter.showUserCenter();
			}else if(eventName.equals("newbieGuideFinished") || eventName.equals("BIEvent") || eventName.equals("BIEventWithRole")){
				// Three event names share one handler; the adapter can tell them apart by the
				// eventName field in the object.
				mSDKAdapter.doSDKExtraBuriedPoint(jparams);
			}else if(eventName.equals("NewGame")){
				mSDKAdapter.newGame(jparams);
			}else if(eventName.equals("PlatformLogin")){
				mSDKAdapter.platformLogin(jparams);
			}else if(eventName.equals("translate")){
				mSDKAdapter.translate(jparams);
			}else if(eventName.equals("WatchAd")){
				mSDKAdapter.watchAd(jparams);
			}else if(eventName.equals("SynAccount")){
				// Reuses the login call with a SynAccount=true flag added to the same object;
				// NewSubmitInfo below likewise adds its own flag before the submit call.
				jparams.put("SynAccount", true);
				mSDKAdapter.doSDKLogin(jparams);
			}else if(eventName.equals("NewSubmitInfo")){
				jparams.put("NewSubmitInfo", true);
				mSDKAdapter.doSDKSubmitInfo(jparams);
			}else if (eventName.equals("DownloadFile")) {
				DownloadFile(jparams);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the whole parsed object to the adapter; malformed JSON is printed and dropped.
	 */
	public void inAppPurchaseEvent(String jsonInfo) {
			try {
				JSONObject jparams = new JSONObject(jsonInfo);
				mSDKAdapter.inAppPurchaseEvent(jparams);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	/**
	 * This and each lifecycle forwarder below do nothing until init has set the adapter.
	 */
	public void onCreate(){
		if(mSDKAdapter != null){
			mSDKAdapter.onCreate();
		}
	}

	public void onDestroy(){
		if(mSDKAdapter != null){
			mSDKAdapter.onDestroy();
		}
	}

	public void onStart(){
		if(mSDKAdapter != null){
			mSDKAdapter.onStart();
		}
	}
	
	public void onStop(){
		if(mSDKAdapter != null){
			mSDKAdapter.onStop();
		}
	}
	
	public void onPause(){
		if(mSDKAdapter != null){
			mSDKAdapter.onPause();
		}
	}

	public void onResume(){
		if(mSDKAdapter != null){
			mSDKAdapter.onResume();
		}
	}
	
	public void onRestart(){
		if(mSDKAdapter != null){
			mSDKAdapter.onRestart();
		}
	}
	
	public void onNewIntent(Intent intent) {
		if(mSDKAdapter != null){
			mSDKAdapter.onNewIntent(intent);
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		if(mSDKAdapter != null){
			mSDKAdapter.onConfigurationChanged(newConfig);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mSDKAdapter != null){
			mSDKAdapter.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Returns the first clip item's text, or an empty string when the clipboard is empty or that
	 * item has no text.
	 */
	public String getClipBoardText(){
		ClipboardManager clipboard = (ClipboardManager) mMainAct.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = clipboard.getPrimaryClip();
		if (clipData != null && clipData.getItemCount() > 0){
			CharSequence text = clipData.getItemAt(0).getText();
			// items holding only a URI or intent have no text
			if (text == null)
				return "";
			return text.toString();
		}
		else
			return "";
	}

	public void setClipBoardText(String origintext){
		ClipboardManager clipboard = (ClipboardManager) mMainAct.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the primary clip with an unlabeled plain-text clip.
		ClipData clip = ClipData.newPlainText(null, origintext);
		clipboard.setPrimaryClip(clip);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions,
											   int[] grantResults) {
		if(mSDKAdapter != null){
			mSDKAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Missing keys become "". Each call starts a new task on its own single-thread executor, which
	 * ends once the task has run, and overwrites downloadTask; all tasks report through the shared listener.
	 */
	public void DownloadFile(JSONObject jparams) {
		String downloadUrlStr = jparams.optString("downloadUrl");
		String fullPath = jparams.optString("zipfullPath");
		downloadTask = new DownloadTask(listener);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		downloadTask.executeOnExecutor(executor, downloadUrlStr, fullPath);
		executor.shutdown();
	}

	/**
	 * Holds the latest task started by DownloadFile; the listener sets it back to null when a
	 * download succeeds, fails, pauses or is canceled.
	 */
	private DownloadTask downloadTask;

	/**
	 * One listener is shared by every DownloadTask. Each message goes to Unity object GameManager,
	 * method OnUpdateCallBack, with state 0 for progress, 1 for success and -1 for failure, for
	 * example {"callBackHandle":"DownloadCallBack","state":0,"downloadedBytes":512}.
	 */
	private DownloadListener listener = new DownloadListener() {
		@Override
		public void onProgress(int progress) {
			JSONObject jparams = new JSONObject();
			try {
				jparams.put("callBackHandle", "DownloadCallBack");
				jparams.put("state", 0);
				jparams.put("downloadedBytes", progress);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UnityPlayer.UnitySendMessage("GameManager", "OnUpdateCallBack", jparams.toString());
		}

		@Override
		public void onSuccess() {
			downloadTask = null;
			JSONObject jparams = new JSONObject();
			try {
				jparams.put("callBackHandle", "DownloadCallBack");
				jparams.put("state", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UnityPlayer.UnitySendMessage("GameManager", "OnUpdateCallBack", jparams.toString());
		}

		@Override
		public void onFailed() {
			downloadTask = null;
			JSONObject jparams = new JSONObject();
			try {
				jparams.put("callBackHandle", "DownloadCallBack");
				jparams.put("state", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UnityPlayer.UnitySendMessage("GameManager", "OnUpdateCallBack", jparams.toString());
		}

		@Override
		public void onPaused() {
			// Pause and cancel only clear the task reference; the game gets no message for them.
			downloadTask = null;
		}

		@Override
		public void onCanceled() {
			downloadTask = null;
		}
	};
}
