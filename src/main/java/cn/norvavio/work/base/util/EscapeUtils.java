package cn.norvavio.work.base.util;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Names come from the servers HTML-escaped ("R&amp;D"); keywords go to them URL-encoded.
 */
public class EscapeUtils {

    public static String unescapeEntities(String text) {
        if (TextUtils.isEmpty(text) || text.indexOf('&') < 0) {
            return text;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
        }
        return Html.fromHtml(text).toString();
    }

    /**
     * A name as it is shown: entities decoded, line breaks turned into spaces.
     */
    public static String sanitizeName(String name) {
        String text = unescapeEntities(name);
        return text == null ? null : text.replaceAll("[\\r\\n]+", " ").trim();
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
