/*
 * sendParams accepts a function name and parameter map and performs no action.
 */
package cn.norvavio.moffice.other.common;

import java.util.HashMap;

public class MapParamUtil {
    public static void sendParams(final String function, final HashMap<String, String> params) {
    }
}
