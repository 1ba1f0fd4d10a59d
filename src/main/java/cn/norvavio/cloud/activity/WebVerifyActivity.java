/*
 * Web page for identity verification. It is opened from any context with a URL and a title, and it
 * exposes one JavaScript object named "qing". When the page calls identityFinish on that object,
 * this activity closes.
 */
package cn.norvavio.cloud.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.norvavio.work.base.webview.WebAppActivity;

import java.lang.ref.WeakReference;

public final class WebVerifyActivity extends WebAppActivity {

    public static void start2(Context context, String webUrl, String title) {
        // An empty or null URL starts nothing.
        if (!TextUtils.isEmpty(webUrl)) {
            Intent intent = new Intent();
            intent.setClass(context, WebVerifyActivity.class);
            // Needed when the context is not an activity, such as an application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("INTENT_URL", webUrl);
            intent.putExtra("TITLE", title);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VerifyInterface jsInterface = new VerifyInterface(this);
        webView.addJavascriptInterface(jsInterface, "qing");
    }

    public static final class VerifyInterface {
        /**
         * Weak, so the object the WebView holds does not keep the activity alive; a call after
         * collection does nothing.
         */
        private WeakReference<Activity> activityRef;

        private VerifyInterface(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @JavascriptInterface
        public void identityFinish() {
            final Activity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
