/*
 * Object exposed to page script that passes each call unchanged to a MeetingCallback. Script can
 * call only the methods annotated with @JavascriptInterface. WebView runs these calls on its own
 * background thread, not on the main thread, so the callback runs there too.
 */
package cn.norvavio.work.appmarket.meeting;

import android.webkit.JavascriptInterface;

public class MeetingJsBridge  {
    private MeetingCallback callback;

    public MeetingJsBridge(MeetingCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void finishActivity() {
        callback.onClose();
    }

    @JavascriptInterface
    public void selectTime(long tamp, String tip) {
        callback.onSelectTime(tamp, tip);
    }

    @JavascriptInterface
    public void selectUsers(String tip) {
        callback.onSelectUsers(tip);
    }

    @JavascriptInterface
    public void sendMeetingInfo(String result, String format) {
        callback.onSendMeetingInfo(result, format);
    }

    @JavascriptInterface
    public void setWebViewStatus(final String status) {

        callback.onWebViewStatus(status);
    }
}
