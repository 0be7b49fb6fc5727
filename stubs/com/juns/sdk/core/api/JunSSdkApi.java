// Stand-in for the JunS SDK (sign-in and billing), which can't be had here. It logs each call in
// one line under the tag "JunS". One player is signed in; each login issues that player a new
// token, which the account server stand-in looks up. Pay answers unpaid unless a test calls
// answerPayWith.
package com.juns.sdk.core.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.juns.sdk.core.api.callback.JunSCallback;
import com.juns.sdk.core.api.callback.JunSLogoutCallback;
import com.juns.sdk.core.api.callback.JunSPayCallback;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JunSSdkApi {
    public static final String TAG = "JunS";
    public static final String PLAYER_ID = "10001";
    public static final int PAY_UNPAID = 2001;

    private static JunSSdkApi instance;

    private final Map<String, String> playerOfToken = new ConcurrentHashMap<>();
    private final String sdkDeviceId = UUID.randomUUID().toString();
    private JunSLogoutCallback logoutCallback;
    private int payCode = PAY_UNPAID;

    public static synchronized JunSSdkApi getInstance() {
        if (instance == null) {
            instance = new JunSSdkApi();
        }
        return instance;
    }

    /** The player the token was issued to, or null for a token this SDK never issued. */
    public String playerOfToken(String token) {
        return token == null ? null : playerOfToken.get(token);
    }

    /** For tests only: the code that the next payments finish with. */
    public void answerPayWith(int code) {
        payCode = code;
    }

    private static String json(String key, String value) {
        try {
            return new JSONObject().put(key, value).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void sdkInit(Activity activity, String appKey, JunSCallback callback) {
        Log.i(TAG, "sdkInit appKey=" + appKey);
        callback.onSuccess(json("sdkDeviceId", sdkDeviceId));
    }

    public void setLogoutCallback(JunSLogoutCallback callback) {
        Log.i(TAG, "setLogoutCallback");
        logoutCallback = callback;
    }

    public void sdkLogin(Activity activity, JunSCallback callback) {
        String token = UUID.randomUUID().toString();
        playerOfToken.put(token, PLAYER_ID);
        Log.i(TAG, "sdkLogin player=" + PLAYER_ID + " token=" + token);
        callback.onSuccess(json("token", token));
    }

    public void sdkLogout(Activity activity) {
        Log.i(TAG, "sdkLogout");
        if (logoutCallback != null) {
            logoutCallback.onLogout();
        }
    }

    public void sdkPay(Activity activity, JunSPayInfo payInfo, JunSPayCallback callback) {
        Log.i(TAG, "sdkPay " + payInfo + " -> code " + payCode);
        callback.onFinish(payCode, payCode == 2000 ? "paid" : "unpaid");
    }

    public void sdkSubmitInfo(Activity activity, JunSSubmitInfo submitInfo, JunSCallback callback) {
        Log.i(TAG, "sdkSubmitInfo " + submitInfo);
        callback.onSuccess("");
    }

    public void sdkGameExit(Activity activity, JunSCallback callback) {
        Log.i(TAG, "sdkGameExit confirmed");
        callback.onSuccess("");
    }

    public void sdkOnCreate(Activity activity) { Log.i(TAG, "sdkOnCreate"); }
    public void sdkOnStart(Activity activity) { Log.i(TAG, "sdkOnStart"); }
    public void sdkOnResume(Activity activity) { Log.i(TAG, "sdkOnResume"); }
    public void sdkOnPause(Activity activity) { Log.i(TAG, "sdkOnPause"); }
    public void sdkOnStop(Activity activity) { Log.i(TAG, "sdkOnStop"); }
    public void sdkOnRestart(Activity activity) { Log.i(TAG, "sdkOnRestart"); }
    public void sdkOnDestroy(Activity activity) { Log.i(TAG, "sdkOnDestroy"); }

    public void sdkOnNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "sdkOnNewIntent " + intent.getAction());
    }

    public void sdkOnConfigurationChanged(Activity activity, Configuration newConfig) {
        Log.i(TAG, "sdkOnConfigurationChanged orientation " + newConfig.orientation);
    }

    public void sdkOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "sdkOnActivityResult " + requestCode + " " + resultCode);
    }

    public void sdkOnRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "sdkOnRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
