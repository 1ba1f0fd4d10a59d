package cn.norvavio.moffice.other.common;

import java.util.Map;

/**
 * 
 * http 工具类。
 * 
 */
public class HttpUtil {

	public static String fetch(String urlString) throws Exception {
		// Passes no extra parameters (a null map).
		return fetchWithParams(urlString, null);
	}
    public static String fetchWithParams(String urlString, Map<String,String> params) throws Exception {
        // 直接返回空字符串
        return "";
    }
}
