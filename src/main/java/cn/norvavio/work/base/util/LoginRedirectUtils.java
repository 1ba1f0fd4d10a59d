package cn.norvavio.work.base.util;

import android.content.Context;
import android.net.Uri;

import cn.norvavio.work.base.webview.WebHtmlActivity;

/**
 * Opens a third-party web app already signed in: its page gets the app token the portal issued.
 */
public class LoginRedirectUtils {

    public static void loginAndRedirect(Context context, String token, String url, String title) {
        String separator = url.contains("?") ? "&" : "?";
        WebHtmlActivity.start3(context, url + separator + "token=" + Uri.encode(token), title);
    }
}
