// Stand-in for the Unity engine's player view: a plain FrameLayout that logs, in one line under
// the tag "Unity", each call that reaches the engine and each message sent to the game.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static final String TAG = "Unity";

	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
		Log.i(TAG, "UnityPlayer created");
	}

	/**
	 * Unlike Unity, which calls the named method on the named GameObject in the running game, this
	 * stub only logs the message and delivers it nowhere.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + " " + message);
	}

	public boolean injectEvent(KeyEvent event) {
		Log.i(TAG, "injectEvent key " + event.getKeyCode() + " action " + event.getAction());
		return true;
	}

	public boolean injectEvent(MotionEvent event) {
		Log.i(TAG, "injectEvent " + MotionEvent.actionToString(event.getAction()));
		return true;
	}

	public void start() { Log.i(TAG, "start"); }
	public void resume() { Log.i(TAG, "resume"); }
	public void pause() { Log.i(TAG, "pause"); }
	public void stop() { Log.i(TAG, "stop"); }
	public void quit() { Log.i(TAG, "quit"); }
	public void lowMemory() { Log.i(TAG, "lowMemory"); }

	public void configurationChanged(Configuration newConfig) {
		Log.i(TAG, "configurationChanged orientation " + newConfig.orientation);
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "windowFocusChanged " + hasFocus);
	}
}
