// Stand-in for the JunS SDK's callback of a call that succeeds or fails.
package com.juns.sdk.core.api.callback;

public interface JunSCallback {
    void onSuccess(String info);
    void onFail(int code, String msg);
}
