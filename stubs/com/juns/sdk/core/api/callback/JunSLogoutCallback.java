// Stand-in for the JunS SDK's callback of a logout.
package com.juns.sdk.core.api.callback;

public interface JunSLogoutCallback {
    void onLogout();
}
