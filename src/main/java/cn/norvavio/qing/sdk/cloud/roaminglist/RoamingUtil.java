/*
 * Small roaming helpers: millisecond-to-second division, and a third-party path test.
 */
package cn.norvavio.qing.sdk.cloud.roaminglist;

public class RoamingUtil {
	public static long getSTime(long miliS){
		return miliS / 1000;
	}
	/**
	 * 判断漫游路径是否是非云文档
	 */
	public static boolean is3rd(String path){
		return path != null && path.trim().length() != 0 && path.indexOf("://") > 0;
	}
}
