/*
 * Checks a JunS login token with the game's account server and reports the outcome to Unity as a
 * LoginResult message. verifyLogin signs the token with SIGN_KEY and posts both as a form to the
 * account server URL. It parses the reply on OkHttp's callback thread and turns it into result 1
 * with the uid, or result 0 with an error message. A network failure, a non-1 state, a missing uid
 * and bad JSON all end in exactly one LoginResult.
 */
package com.cylatra.IdealCity.gp;

import android.app.Activity;
import android.util.Log;

import com.cylatra.sdk.Utils;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TDClientToServer {
    /**
     * Read each time verifyLogin builds a request, so a change through setAccountServer applies to
     * the next login.
     */
    private String TDAccountServer = "https://sdk.example/backstage/sdk/login/ywzd_juns";//account server

    /**
     * Appended to the token before it is passed to Utils.md5Decode to make the sign field.
     */
    public static String SIGN_KEY = "YOUR_SIGN_KEY";

    private static TDClientToServer instance;

    private Activity mActivity = null;

    private String TAG = "TDClientToServer";

    private TDClientToServer(){

    }

    public static TDClientToServer getInstance(){
        if(instance == null)
        {
            instance = new TDClientToServer();
        }
        return instance;
    }





    public String getAccountServer(){
        return TDAccountServer;
    }

    public void setAccountServer(String accountServer){
        TDAccountServer = accountServer;
    }

    /**
     * Every login outcome goes through here: state 1 carries the uid as accountId, and state 0
     * carries an empty accountId plus errorMsg.
     */
    private void accountResponseResult(int state,String accountId,String errorMsg)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("callBackHandle","LoginResult");
            jsonObject.put("result",state);
            jsonObject.put("accountId",accountId);
            jsonObject.put("errorMsg",errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("GameManager","OnGameSDKCallBack",jsonObject.toString());
    }
    public void verifyLogin(String token)
    {
        String sign = Utils.md5Decode(token + SIGN_KEY);

        //create httpclient
        OkHttpClient okHttpClient = new OkHttpClient();

        //Create FormBody object,HTTP request's body
        final FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("token",token);
        formBuilder.add("sign",sign);
        FormBody body = formBuilder.build();
        final Request request = new Request.Builder()
                .url(TDAccountServer)
                .post(body)
                 .build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once; the callbacks run on an OkHttp background thread, not the UI
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                 // Any network error, not only a timeout, gives result 0 with the same fixed
                 // message.
                 accountResponseResult(0,"","连接超时！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing or non-numeric state becomes -1, which takes the failure branch
                    // with the server's msg.
                    int state = jsonObject.optInt("state", -1);
                    if(state == 1)
                    {
                         JSONObject data = null;
                        // get throws when data is absent; the catch below then reports result 0
                        // with the exception message.
                        if(jsonObject.get("data") instanceof String){
                            data = new JSONObject(jsonObject.optString("data"));
                        }else{
                            data =
                                    jsonObject.optJSONObject("data");
                        }
                        // A state of 1 still counts as failure when uid is empty, and the server's
                        // msg is passed on.
                        if(data == null || data.optString("uid").isEmpty()){
                            accountResponseResult(0,"",jsonObject.optString("msg"));
                        } else {
                            accountResponseResult(1,data.optString("uid"),"");
                        }
                    }else{
                        accountResponseResult(0,"",jsonObject.optString("msg"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    accountResponseResult(0,"",e.getMessage());
                }

            }
        });

    }
}
