/*
 * Hosts a full-screen Unity player and serves as the game's Java side. Input events go to the
 * UnityPlayer, while lifecycle callbacks go to the player, to the SDKManager singleton, or to
 * both. Public helpers give the game a device id, free disk space, asset bytes, a
 * signing-certificate fingerprint and a notch height. The notch height combines vendor-specific
 * probes (reflection or system features) with the screen size captured in onCreate, scaled to a
 * 640x1136 reference. onCreate must run first, because it creates the player and the UUID factory
 * that the other methods use.
 */
package com.cylatra.IdealCity.gp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cylatra.IdealCity.Utils.DeviceUuidFactory;
import com.cylatra.sdk.SDKManager;
import com.cylatra.sdk.Utils;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class TDMainActivity extends Activity {
	// ROUNDED_IN_SCREEN_VOIO=8, 表示有圆角
	public static final int ROUNDED_IN_SCREEN_VOIO=0x00000008;
	// NOTCH_IN_SCREEN_VOIO=0x00000020, 表示有凹槽
	public static final int NOTCH_IN_SCREEN_VOIO=0x00000020;

	protected UnityPlayer mUnityPlayer;
	private DeviceUuidFactory mDeviceUuidFactory;
	/**
	 * These defaults are replaced by the display's pixel size in onCreate; they feed both the
	 * aspect-ratio test and the scaling in hasIphoneAdjustNotchScreenHeight.
	 */
	private int deviceWidthPx = 640;
    private int deviceHeightPx = 1136;

	/**
	 * Read buffer reused by every ReadAllBytes call; its 1024-byte length sets the chunk size.
	 */
	protected byte[] m_buf = new byte[1024];

	protected SDKManager getSDKInst() { return SDKManager.getInstance(); }

	public String getSDKAdapterName(){
		return getSDKInst().getSDKAdapterName();
	}

	// Setup activity layout
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		// Must come before any content is set by setContentView below, otherwise the platform
		// rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mDeviceUuidFactory = new DeviceUuidFactory(this);
		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		// On API 21+ the layout extends under a transparent status bar, so the game draws edge to
		// edge.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}

		// Captured only once here; onConfigurationChanged does not refresh these fields.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		deviceWidthPx = dm.widthPixels;
		deviceHeightPx = dm.heightPixels;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
		getSDKInst().onCreate();
	}
	
	public String GetDeveceUUID(){
		return mDeviceUuidFactory.getDeviceUuid().toString();
	}
	
	public String GetFreeDiskSpace() {
		return Utils.GetFreeDiskSpace();
	}

	public int GetNotchScreenHeight() {
		return hasIphoneAdjustNotchScreenHeight();
	}

	/**
	 * Picks a raw pixel height by brand: the status-bar height for three vendors whose notch probe
	 * succeeds, the vendor-reported notch size for two brands sharing one probe, and 0 for one
	 * brand. Otherwise it uses 44 px when the screen is more than twice as tall as it is wide. The
	 * result is divided by the smaller of width/640 and height/1136. Example: 1080x2340 with no
	 * vendor match has ratio 2.17, so 44; the scales are 1.6875 and 2.06, and 44/1.6875 = 26.07
	 * truncates to 26.
	 */
	public int hasIphoneAdjustNotchScreenHeight(){
		String brand = Build.BRAND;
		String model = Build.MODEL;
		String rom = Build.DISPLAY;

		int notchHeight = 0;
		if (brand.equals("Xiaomi") && hasNotchInXiaomi()) {
			notchHeight = getStatusBarHeight();
		} else if (brand.equals("vivo") && hasNotchInScreenAtVoio()) {
			notchHeight = getStatusBarHeight();
		} else if (brand.equals("OPPO") && hasNotchInOppo()) {
			notchHeight = getStatusBarHeight();
		} else if ((brand.equals("HONOR") || brand.equals("HUAWEI")) && hasNotchInHuawei()) {
			notchHeight = getNotchSizeHuawei()[1];
		} else if (brand.equals("samsung")) {
			notchHeight = 0;
		} else{
			boolean attach2xScaleRatio = (float)deviceHeightPx / deviceWidthPx > 2.0;
			if(attach2xScaleRatio)
				notchHeight = 44;
			// For this brand the else branch is reached only after its probe returned false, so
			// the 44 from the ratio test is dropped.
			if(brand.equals("HONOR") && ! hasNotchInHuawei())
				notchHeight = 0;
		}

		float scaleWidth = (float)deviceWidthPx / 640;
		float scaleHeight = (float)deviceHeightPx / 1136;

		float scaleAdjust = scaleWidth>scaleHeight?scaleHeight:scaleWidth;
		return (int)(notchHeight / scaleAdjust);
	}

	
    /**
     * Fingerprints the first signing certificate. The signature bytes are parsed as X.509, the
     * certificate's DER encoding is digested with the MessageDigest algorithm named by the caller,
     * and the digest is formatted as colon-separated hex; a SHA-256 digest gives 32 pairs, 95
     * characters. Any failure, including an unknown algorithm name, is logged and gives an empty
     * string.
     */
    public String getSignInfo(String algorithm) {
         try {
                Application app = getApplication();
                PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                Signature signature = signatures[0];
                CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) certificatefactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                MessageDigest m = MessageDigest.getInstance(algorithm);
                byte[] encoded = cert.getEncoded();
                return bytes2HexFormatted(m.digest(encoded));
       } catch (Exception e) {
                Log.e("getSignInfo", Log.getStackTraceString(e));
                return "";
       }
	  }

    /**
     * Integer.toHexString sign-extends negative bytes, so only the last two digits are kept: -1
     * gives ffffffff, trimmed to FF, and 10 gives a, padded to 0A. Colons go only between pairs;
     * an empty array gives an empty string.
     */
    private static String bytes2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
                String h = Integer.toHexString(arr[i]);
                int l = h.length();
                if (l == 1) h = "0" + h;
                if (l > 2) h = h.substring(l - 2, l);
                str.append(h.toUpperCase());
                if (i < (arr.length - 1)) str.append(':');
       }
       return str.toString();
      }
      
    /**
     * Passes the game's JSON event string unchanged to SDKManager, which dispatches on its
     * eventName.
     */
    public void doGameEvent(String jsonInfo){
        getSDKInst().doGameEvent(jsonInfo);
    }


   /**
    * Reads a whole APK asset into memory in m_buf-sized chunks; available() only sizes the initial
    * buffer. A missing asset or a read error returns null instead of throwing.
    */
   public byte[] ReadAllBytes(String path) {
       byte[] rst = null;
       AssetManager assetMgr = getAssets();

       try {
           InputStream inStream = assetMgr.open(path);
           ByteArrayOutputStream output = new ByteArrayOutputStream(inStream.available());
           int numBytesRead = 0;
           while ((numBytesRead = inStream.read(m_buf)) != -1) {
               output.write(m_buf, 0, numBytesRead);
           }

           output.close();
           inStream.close();
           rst = output.toByteArray();
       } catch (IOException e) {
           rst = null;
       }

       return rst;
   }

	// Quit Unity
	@Override protected void onDestroy ()
	{
		// SDK teardown runs before the player quits, and the platform's onDestroy comes last.
		getSDKInst().onDestroy();
		mUnityPlayer.quit();
		super.onDestroy();
	}
	
	/**
	 * True only when the system property reads 1; the default 0 covers devices that lack the
	 * property.
	 */
	public boolean hasNotchInXiaomi(){
		return getInt(getApplication(), "ro.miui.notch", 0)==1;
	}

	/**
	 * Calls the hidden SystemProperties.getInt(String, int) by reflection, passing the class
	 * object as receiver, which a static method ignores. IllegalArgumentException is rethrown; any
	 * other failure leaves def as the result.
	 */
	private Integer getInt(Context context, String key, int def) throws IllegalArgumentException {
		Integer ret = def;
		try {
			ClassLoader cl = context.getClassLoader();
			Class systemProperties = cl.loadClass("android.os.SystemProperties");
			//参数类型
			Class[] typeArgs = new Class[2];
			typeArgs[0] = String.class;
			typeArgs[1] = int.class;
			Method method = systemProperties.getMethod("getInt", typeArgs);
			//参数
			Object[] valueArgs = new Object[2];
			valueArgs[0] = key;
			valueArgs[1] = def;
			ret = (Integer) method.invoke(systemProperties, valueArgs);
		} catch (IllegalArgumentException ex) {
			throw ex;
		} catch (Exception ex) {
		}
		return ret;
	}

	/**
	 * Asks a system feature class, loaded by reflection, whether flag NOTCH_IN_SCREEN_VOIO is
	 * supported. The return inside finally makes every failure yield false.
	 */
	public boolean hasNotchInScreenAtVoio(){
		boolean ret = false;
		try {
			ClassLoader cl = getApplication().getClassLoader();
			Class ftFeature = cl.loadClass("android.util.FtFeature");
			Class[] typeArgs = new Class[1];
			typeArgs[0] = int.class;
			Method method = ftFeature.getMethod("isFeatureSupport", typeArgs);
			Object[] valueArgs = new Object[1];
			valueArgs[0] = TDMainActivity.NOTCH_IN_SCREEN_VOIO;
			ret = (boolean) method.invoke(ftFeature, valueArgs);
		} catch (ClassNotFoundException e) {
			Log.e("test", "hasNotchInScreen ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("test", "hasNotchInScreen NoSuchMethodException");
		} catch (Exception e) {
			Log.e("test", "hasNotchInScreen Exception");
		} finally {
			return ret;
		}
	}

	public boolean hasNotchInOppo(){
		return getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}

	/**
	 * Uses the same reflection pattern with a no-argument static probe; any failure yields false.
	 */
	public  boolean hasNotchInHuawei(){
		boolean ret = false;
		try {
			ClassLoader cl = getApplication().getClassLoader();
			Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
			ret = (boolean) get.invoke(hwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.e("test", "hasNotchInScreen ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("test", "hasNotchInScreen NoSuchMethodException");
		} catch (Exception e) {
			Log.e("test", "hasNotchInScreen Exception");
		} finally {
			return ret;
		}
	}

	/**
	 * Returns the vendor-reported notch size, or {0, 0} on any failure; the caller reads index 1
	 * as the height.
	 */
	public  int[] getNotchSizeHuawei(){
		int[] ret = new int[]{0, 0};
		try {
			ClassLoader cl = getClassLoader();
			Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = hwNotchSizeUtil.getMethod("getNotchSize");
			ret = (int[]) get.invoke(hwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.e("test", "getNotchSize ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("test", "getNotchSize NoSuchMethodException");
		} catch (Exception e) {
			Log.e("test", "getNotchSize Exception");
		} finally {
			return ret;
		}
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when
	 * the name is absent, so the result stays 0.
	 */
	private int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	// Handle events
	@Override public boolean dispatchKeyEvent (KeyEvent event)
	{
		// Only multi-key events bypass normal dispatch. Other key events pass through super to
		// onKeyDown and onKeyUp below, which hand them to Unity as well.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);

		return super.dispatchKeyEvent(event);
	}
	
	@Override public boolean onKeyDown (int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onKeyUp (int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent (MotionEvent event) { return mUnityPlayer.injectEvent(event); }

	@Override protected void onPause ()
	{ 
		super.onPause();
		mUnityPlayer.pause();

		getSDKInst().onPause();
	}

	@Override protected void onResume ()
	{
		super.onResume();
		mUnityPlayer.resume();

		getSDKInst().onResume();
	}

	@Override protected void onNewIntent(Intent intent) {
		// Stores the new intent so that later getIntent calls return it instead of the launch
		// intent.
		setIntent(intent);
		getSDKInst().onNewIntent(intent);
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
		getSDKInst().onConfigurationChanged(newConfig);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the critical running level triggers Unity's low-memory handling; other trim levels
		// just reach super.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
			mUnityPlayer.lowMemory();
	}
	
	@Override public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}
	
	@Override protected void onStart() {
		super.onStart();
		mUnityPlayer.start();

		getSDKInst().onStart();
	}
	
	@Override protected void onStop() {
		super.onStop();
		mUnityPlayer.stop();

		getSDKInst().onStop();
	}
	
	protected void onRestart(){
		super.onRestart();
		getSDKInst().onRestart();
	}
	
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getSDKInst().onActivityResult(requestCode, resultCode, data);
    }

	@Override public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		getSDKInst().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
