/*
 * Reports whether the device's build brand is exactly the string Amazon.
 */
package cn.norvavio.moffice.other;

import android.os.Build;

public class AmazonDevice {

	public static boolean isAmazon() {
		return "Amazon".equals(Build.BRAND);
	}
}
