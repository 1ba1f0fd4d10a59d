/*
 * Reports the SDK version as display text through get and as a number through getNumber.
 */
package cn.norvavio.qing.sdk;

public final class SdkVersion {
	public static String get() {
		return VERSION;
	}

	public static long getNumber() {
		return VERSION_NUMBER;
	}

	private static final String VERSION = "2.2.17";
	private static final long VERSION_NUMBER = 33;
}
