/*
 * Extends WebAppActivity with a login handshake. Page JavaScript calls kmo.login, which opens an
 * authorization activity by action. When that activity returns OK, the page reloads at the
 * returned redirect URL with the token and, if one was given, the caller's redirect URI appended.
 */
package cn.norvavio.work.base.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class WebHtmlActivity extends WebAppActivity {
    private String loadedUrl = null;
    private String redirectUrl = null;
    private String pendingUrl = null;

    private AuthCallback authCallback = new AuthCallback() {
        @Override
        public void onAuthorized(String appid, String actionCode) {
            // An empty app id is ignored, and the action code travels as the token extra.
            if (TextUtils.isEmpty(appid)) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction("cn.norvavio.work.authorize.WebAuthorizeActivity");
            intent.putExtra("appId", appid);
            intent.putExtra("token", actionCode);
            // onActivityResult matches on request code 1.
            startActivityForResult(intent, 1);
        }
    };

    public static void start3(Context context, String url, String title) {
        Intent intent = new Intent(context, WebHtmlActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("INTENT_URL", url);
        intent.putExtra("TITLE", title);
        context.startActivity(intent);
    }


    public static void start(Context context, String url, String redirectUri, String title) {
        // Unlike start3, this sets no NEW_TASK flag, so it needs a context that can start an
        // activity in its own task, such as an Activity.
        Intent intent = new Intent(context, WebHtmlActivity.class);
        intent.putExtra("INTENT_URL", url);
        intent.putExtra("INTENT_REDIRECT_URL", redirectUri);
        intent.putExtra("TITLE", title);
        context.startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == requestCode) {
            if (RESULT_OK == resultCode) {
                String token = data.getStringExtra("token");
                // For example, redirect_url "/cb", token "t" and redirectUrl "r" give
                // "/cb?token=t&redirectUri=r", with the values URL-encoded.
                Uri.Builder builder = Uri.parse(data.getStringExtra("redirect_url")).buildUpon()
                        .appendQueryParameter("token", token);
                if (!TextUtils.isEmpty(redirectUrl)) {
                    builder.appendQueryParameter("redirectUri", redirectUrl);
                }
                loadedUrl = builder.build().toString();
                webView.loadUrl(loadedUrl);
            } else {
                // Any result other than OK, including a cancel, closes the page.
                finish();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages reach the bridge under the name kmo, and its login method feeds authCallback.
        webView.addJavascriptInterface(new JsBridge(authCallback), "kmo");
        // Read after super.onCreate and used only when building the post-authorization URL.
        redirectUrl = getIntent().getStringExtra("INTENT_REDIRECT_URL");
    }
}
