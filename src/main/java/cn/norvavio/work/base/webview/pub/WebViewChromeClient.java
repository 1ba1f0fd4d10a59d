/*
 * Handles a WebView's JavaScript confirm prompts with the app's CustomDialog and copies page
 * titles into a shared TitleBarHolder. The activity is held weakly, and if it is gone, confirm
 * prompts fall back to the WebView's default handling.
 */
package cn.norvavio.work.base.webview.pub;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.util.KeyboardUtils;
import cn.norvavio.work.base.widget.CustomDialog;

import java.lang.ref.WeakReference;

public final class WebViewChromeClient extends WebChromeClient {
    private WeakReference<Activity> activityRef;
    private TitleBarHolder titleBar;

    public WebViewChromeClient(Activity activity, TitleBarHolder titleBar) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.titleBar = titleBar;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        Activity activity = this.activityRef.get();
        // Returning false lets the WebView handle the prompt itself.
        if(activity == null) {
            return false;
        } else {
            View focusView = activity.getCurrentFocus();
            // Hides the keyboard first so it does not cover the dialog.
            if(KeyboardUtils.isKeyboardActive(focusView)) {
                KeyboardUtils.hideKeyboard(focusView);
            }

            CustomDialog customDialog = new CustomDialog(activity);
            customDialog.setMessage(message);
            // The cancel button, the exit button and cancelling the dialog each answer the
            // JsResult, which the page's confirm() call waits on.
            customDialog.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            customDialog.setPositiveButton(R.string.public_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            customDialog.show();
            // True tells the WebView that this dialog will answer the prompt.
            return true;
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Titles that are themselves http or https URLs are skipped, leaving the previous title
        // and the action visibility unchanged.
        if(!URLUtil.isNetworkUrl(title)) {
            this.titleBar.setTitle(title);
            this.titleBar.setActionVisible(view.canGoBack());
        }

    }
}
