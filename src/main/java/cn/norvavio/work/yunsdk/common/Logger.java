/*
 * Gates Android logging under one tag: debug and error messages are dropped until enable() is
 * called, and nothing here turns logging off again.
 */
package cn.norvavio.work.yunsdk.common;

import android.util.Log;

public class Logger {
	private static boolean enabled;
	private static final String TAG = "Yun-Android-SDK";
	
	public static void enable() {
		enabled = true;
	}
	
	public static void debug(String message) {
		if (enabled) {
            Log.d(TAG, message);
        }
	}
	
	public static void error(String message) {
		if (enabled) {
            Log.e(TAG, message);
        }
	}
	
	public static boolean isEnabled() {
		return enabled;
	}
}
