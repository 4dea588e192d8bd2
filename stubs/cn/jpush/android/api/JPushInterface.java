/*
 * Stand-in for the JPush push service's client, which no package registry here serves. It keeps
 * the two calls that the app makes and only logs them (tag JPush) in debug mode; no push message
 * ever arrives.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		if (debugMode) {
			Log.d("JPush", "init " + context.getPackageName());
		}
	}
}
