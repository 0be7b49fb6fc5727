/*
 * After the base activity setup, binds SDKManager to the JUNSSDKAdapter singleton and then
 * notifies the channel SDK of creation; the static channel fields start with fixed values.
 */
package com.cylatra.IdealCity.gp;

import android.os.Bundle;

import com.juns.sdk.core.api.JunSSdkApi;

public class UnityPlayerActivity extends TDMainActivity
{
	public static int sChannel = 20;
    public static String sMoneyChannel = "dfh_junssdk";
    public static String sAccountChannel = "junssdk";

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
		getSDKInst().init(this, JUNSSDKAdapter.getInstance());
        JunSSdkApi.getInstance().sdkOnCreate(this);
  }
}
