/*
 * Bridges a Unity game to the JunS SDK: the game calls the ISDKAdapter methods, they become JunS
 * SDK calls, and results go back to Unity as JSON strings. Each result is sent to GameManager's
 * OnGameSDKCallBack and tagged by callBackHandle, one of LoginResult, LogoutResult or PayResult.
 * initSDK must run first, because it stores the Activity that every later call passes on, and its
 * success callback sets the flag that login and pay check. A successful SDK login hands its token
 * to TDClientToServer, which sends the final LoginResult. Activity lifecycle events are forwarded
 * to the SDK unchanged, and many interface methods do nothing here.
 */
package com.cylatra.IdealCity.gp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.Toast;

import com.juns.sdk.core.api.JunSPayInfo;
import com.juns.sdk.core.api.JunSSdkApi;
import com.juns.sdk.core.api.JunSSubmitInfo;
import com.juns.sdk.core.api.callback.JunSCallback;
import com.juns.sdk.core.api.callback.JunSLogoutCallback;
import com.juns.sdk.core.api.callback.JunSPayCallback;
import com.cylatra.sdk.ISDKAdapter;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class JUNSSDKAdapter implements ISDKAdapter{
    /**
     * App key passed to sdkInit; it is read only there.
     */
    private String appkey = "YOUR_JUNS_APP_KEY";
    /**
     * Set by initSDK and passed to every SDK call, so lifecycle callbacks that arrive before
     * initSDK pass null.
     */
    private Activity mActivity = null;
    private String TAG = "JUNSSDKAdapter";
    /**
     * Becomes true only in the sdkInit success callback and is never reset. Until then doSDKLogin
     * reports a failed LoginResult and doSDKPay returns without any reply.
     */
    private boolean bSDKInitSuccess = false;
    private long roleCreateTime = 0;
    private boolean mSDKLoginBeforeInit = false;

    /**
     * Pass-through string for the current purchase. doSDKPay writes it and the pay callback reads
     * it when it fires, so the callback reports whatever the latest doSDKPay stored.
     */
    private String payCallbackInfo = "";

    private static JUNSSDKAdapter instance;

    private JUNSSDKAdapter(){

    }

    /**
     * Creates the single adapter on first call and returns that same object afterwards; the
     * private constructor stops other code from making a second one.
     */
    public static JUNSSDKAdapter getInstance(){
        if(instance ==  null){
            instance = new JUNSSDKAdapter();
        }

        return instance;
    }

    /**
     * Toast.LENGTH_LONG keeps messages that include an error code and message on screen long
     * enough to read.
     */
    private void showToast(String message){
        Toast.makeText(mActivity,message,Toast.LENGTH_LONG).show();
    }

    /**
     * Callback that ignores the result of a submit call.
     */
    private JunSCallback CreateJunSCallback(){
        // Used for sdkSubmitInfo, where neither success nor failure is reported back to Unity.
        return new JunSCallback() {
            @Override
            public void onFail(int code, String error) {

            }

            @Override
            public void onSuccess(String info) {

            }
        };
    }
    @Override
    public void inAppPurchaseEvent(JSONObject jObj) {

    }

    @Override
    public void payGoogleSuccess(JSONObject jObj) {

    }

    @Override
    public void payGoogleFailed(JSONObject jObj) {

    }

    @Override
    public void generateTakeOverCode(JSONObject jObj) {

    }

    @Override
    public void updateTakeOverCodePassWord(JSONObject jObj) {

    }

    @Override
    public void searchTakeOverCode(JSONObject jObj) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void initSDK(Activity act) {
        mActivity = act;
        // Initialisation is asynchronous, so bSDKInitSuccess stays false until onSuccess runs; a
        // login or pay request made before that is refused.
        JunSSdkApi.getInstance().sdkInit(mActivity, appkey, new JunSCallback() {
            @Override
            public void onSuccess(String initInfo) {
                try {
                        // The flag is set before parsing, so init counts as successful even if
                        // initInfo is not valid JSON or has no sdkDeviceId.
                        bSDKInitSuccess = true;
                        JSONObject jsonObject = new JSONObject(initInfo);
                        String sdkDeviceId = jsonObject.getString("sdkDeviceId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // A failed init only shows a toast with the code and message; nothing is sent to
                // Unity and the flag stays false.
                showToast("SDK初始化失败，重新调用SDK初始化接口！\ncode --> "+code+"\nmsg --> "+msg);
            }
        });

        // Fires for logouts begun by the SDK as well as by doSDKLogout, so Unity learns of every
        // logout through one LogoutResult message with result 1.
        JunSSdkApi.getInstance().setLogoutCallback(new JunSLogoutCallback() {

            @Override
            public void onLogout() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("callBackHandle", "LogoutResult");
                    jsonObject.put("result", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack",
                        jsonObject.toString());
            }
        });
    }

    @Override
    public void onStart() {
        JunSSdkApi.getInstance().sdkOnStart(mActivity);
    }

    @Override
    public void onResume() {
        JunSSdkApi.getInstance().sdkOnResume(mActivity);
    }

    @Override
    public void onPause() {
        JunSSdkApi.getInstance().sdkOnPause(mActivity);
    }

    @Override
    public void onStop() {
        JunSSdkApi.getInstance().sdkOnStop(mActivity);
    }

    @Override
    public void onDestroy() {
        JunSSdkApi.getInstance().sdkOnDestroy(mActivity);
    }

    @Override
    public void onRestart() {
        JunSSdkApi.getInstance().sdkOnRestart(mActivity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        JunSSdkApi.getInstance().sdkOnConfigurationChanged(mActivity, newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        JunSSdkApi.getInstance().sdkOnNewIntent(mActivity, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JunSSdkApi.getInstance().sdkOnActivityResult(mActivity, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The process ends only when the SDK confirms the exit; on failure the back press is
        // ignored and the game keeps running.
        JunSSdkApi.getInstance().sdkGameExit(mActivity, new JunSCallback() {
            @Override
            public void onSuccess(String info) {
                System.exit(1);
            }

            @Override
            public void onFail(int errorCode, String msg) {

            }
        });
    }

    @Override
    public void unbind(JSONObject jObj) {

    }

    @Override
    public void binding(JSONObject jObj) {

    }

    @Override
    public void doSDKGetPushSdkConf(String jsonString) {

    }

    @Override
    public void doSDKSetPushTag(String jsonString){
    }

    @Override
    public void showUserCenter() {
    }

    @Override
    public void doSDKLogin(JSONObject jObj) {
        // Unity always gets a LoginResult: either from the SDK flow started here or from the
        // immediate failure reply in the else branch.
        if(bSDKInitSuccess) {
            // sdkLogin is started on the UI thread because Unity calls into this adapter from
            // another thread and the SDK shows its own login screens.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginEvent();
                }
            });
        }else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("callBackHandle", "LoginResult");
                jsonObject.put("result", 0);
                jsonObject.put("errorMsg", "sdk未初始化成功，请稍后");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack",
                    jsonObject.toString());
        }
    }
    private void LoginEvent() {
        JunSSdkApi.getInstance().sdkLogin(mActivity, new JunSCallback() {
            @Override
            public void onFail(int code, final String msg) {
                // An SDK login failure shows a toast and also sends LoginResult with result 0 and
                // the SDK's message as errorMsg.
                showToast("SDK登录失败：\ncode --> "+code+"\nmsg --> "+msg);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("callBackHandle", "LoginResult");
                    jsonObject.put("result", 0);
                    jsonObject.put("errorMsg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack",
                        jsonObject.toString());

            }

            @Override
            public void onSuccess(String userInfo) {
                try{

                    // On success no LoginResult is sent here; the token goes to the account server
                    // and TDClientToServer sends the result. If userInfo has no token, the
                    // JSONException is only printed and Unity receives no reply.
                    JSONObject jsonObject = new JSONObject(userInfo);
                    String token = jsonObject.getString("token");
                    TDClientToServer.getInstance().verifyLogin(token);
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void doSDKLogout() {
        // No reply is sent here; Unity is told through the logout callback registered in initSDK.
        JunSSdkApi.getInstance().sdkLogout(mActivity);
    }
    @Override
    public void platformLogin(JSONObject jObj) {

    }

    @Override
    public void doSDKSubmitInfo(JSONObject jsonObject) {

        // subEventName selects the submit type: RoleLogin gives roleEnter, CreateRole gives
        // roleCreate, LevelUp gives roleUpgrade, and any other name is ignored.
        final String eventName = jsonObject.optString("subEventName");
        // data may arrive as a nested object or as a JSON string, so the string form is parsed
        // when optJSONObject finds no object.
        JSONObject jsonData = jsonObject.optJSONObject("data");
        if(jsonData == null)
        {
            try {
                jsonData = new JSONObject(jsonObject.optString("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if("RoleLogin".equals(eventName))
        {
            JunSSdkApi.getInstance().sdkSubmitInfo(mActivity,getLSGameData(jsonData,"roleEnter"),CreateJunSCallback());
        }
        else if("CreateRole".equals(eventName))
        {

            JunSSdkApi.getInstance().sdkSubmitInfo(mActivity,getLSGameData(jsonData,"roleCreate"),CreateJunSCallback());

        }
        else if("LevelUp".equals(eventName))
        {
            JunSSdkApi.getInstance().sdkSubmitInfo(mActivity, getLSGameData(jsonData, "roleUpgrade"), CreateJunSCallback());
        }
    }

    /**
     * createTime and roleLevel must be numeric strings. optString returns an empty string when a
     * key is absent, and Long.parseLong or Integer.parseInt then throw NumberFormatException.
     * Missing zone and role fields become empty strings.
     */
    private JunSSubmitInfo getLSGameData(JSONObject data,String subType){
        return new JunSSubmitInfo.SubmitBuilder()
                .submitType(subType)
                .submitServerId(data.optString("zoneId"))
                .submitServerName(data.optString("zoneName"))
                .submitRoleId(data.optString("roleId"))
                .submitRoleName(data.optString("roleName"))
                .submitTimeCreate(Long.parseLong(data.optString("createTime")))
                .submitRoleLevel(Integer.parseInt(data.optString("roleLevel")))
                .build();
    }

    @Override
    public void newGame(JSONObject jObj) {

    }

    @Override
    public void doSDKExtraBuriedPoint(JSONObject jObj) {

    }

    @Override
    public void doSDKSwitch(JSONObject jObj) {

    }

    @Override
    public void doSDKPay(final JSONObject jObj) {
        // Before init succeeds the request is dropped and Unity receives no PayResult.
        if(!bSDKInitSuccess){
            return ;
        }

        // Stored before the UI-thread hop so that PayEvent and its callback can both read it; it
        // defaults to an empty string.
        payCallbackInfo = jObj.optString("callBackInfo","");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayEvent(jObj);
            }
        });
    }

    private void PayEvent(final JSONObject jObj){
        // The order id is the prefix plus the current millisecond time, so a call at 12345 ms
        // gives dfh_junssdk12345. A missing price or roleLevel becomes 0, and missing text fields
        // become empty strings.
        final JunSPayInfo payInfo=new JunSPayInfo.PayBuilder()
                .payOrderId("dfh_junssdk"+System.currentTimeMillis())//订单id，确保唯一
                .payMoney(jObj.optInt("price"))
                .payOrderName(jObj.optString("productName"))
                .payExt(payCallbackInfo) //订单透传参数，透传到服务器上
                .payRoleId(jObj.optString("roleId"))//角色id
                .payRoleName(jObj.optString("roleName"))//角色名称
                .payRoleLevel(jObj.optInt("roleLevel"))//角色等级
                .payServerId(jObj.optString("zoneId"))//角色区服ID
                .payServerName(jObj.optString("zoneName"))//角色区服名
                .payRate(10)
                .build();

        JunSSdkApi.getInstance().sdkPay(mActivity, payInfo, new JunSPayCallback() {
            @Override
            public void onFinish(int code, String payResult) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("callBackHandle", "PayResult");
                    // Only code 2000 counts as success, giving result 1; any other finish code
                    // gives 0.
                    jsonObject.put("result", code==2000?1:0);
                    jsonObject.put("callbackInfo", payCallbackInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack",
                        jsonObject.toString());
            }
        });
    }


    @Override
    public void share(JSONObject jObj) {

    }

    @Override
    public void setLanguage(JSONObject jObj) {

    }

    @Override
    public String getSDKAdapterName() {
        return null;
    }

    @Override
    public void translate(JSONObject jObj) {

    }

    @Override
    public void queryGoodsPrice(JSONObject jObj) {

    }

    @Override
    public void showFAQS(JSONObject jObj) {

    }

    @Override
    public void showSingleFAQ(JSONObject jObj) {

    }

    @Override
    public void showConversation(JSONObject jObj) {

    }

    @Override
    public void getHeadImage(JSONObject jObj) {

    }

    @Override
    public void giveALike(JSONObject jObj) {

    }

    @Override
    public void watchAd(JSONObject jObj) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards permission results, which the SDK may need for requests it made itself.
        JunSSdkApi.getInstance().sdkOnRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
    }
}
