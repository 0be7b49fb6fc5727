// Stand-in for the JunS SDK's callback of a payment; code 2000 means paid.
package com.juns.sdk.core.api.callback;

public interface JunSPayCallback {
    void onFinish(int code, String payResult);
}
