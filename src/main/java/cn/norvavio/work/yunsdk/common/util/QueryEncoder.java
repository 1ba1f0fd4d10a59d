package cn.norvavio.work.yunsdk.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryEncoder {

    /**
     * URL-encodes one query key or value in the given charset.
     */
    public static String encode(String value, String charset) {
        try {
            return URLEncoder.encode(value, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
