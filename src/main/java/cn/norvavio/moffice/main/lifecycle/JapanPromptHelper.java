/*
 * Posts a prompt message only for Japanese users. startPrompt checks for an international build
 * with a Japanese UI language and tutorials enabled, then sends message 0 to a Handler; stopPrompt
 * removes any pending message 0. After onDestroy every call returns at once.
 */
package cn.norvavio.moffice.main.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.norvavio.moffice.other.Define;
import cn.norvavio.moffice.other.UILanguage;
import cn.norvavio.moffice.other.VersionManager;

/** 供日语用户使用. */
public class JapanPromptHelper {

    /** 是否结束. */
    private boolean destroyed;
    /** Activity. */
    private Activity activity;

    /** Handler. */
    private Handler handler;

    /** 构造函数. */
    public JapanPromptHelper(Activity activity) {
        super();
        this.activity = activity;
    }

    private void showPrompt(Context context) {
        if (!(VersionManager.isI18n()
                && (UILanguage.UILanguage_japan == Define.uiLanguage))) {
            return;
        }

        if (VersionManager.getInstance().isTutorialDisabled()) {
            return;
        }

        if (null == handler) {
            // The no-argument Handler binds to the current thread's Looper. The first startPrompt
            // that passes the checks must therefore run on a thread that has one, usually the main
            // thread.
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                }
            };
        }
        handler.sendEmptyMessage(0);
    }

    public void onResume() {
        if (destroyed) {
            return;
        }
    }

    public void startPrompt() {
        if (destroyed) {
            return;
        }
        showPrompt(activity);
    }

    public void stopPrompt() {
        if (destroyed) {
            return;
        }
        if (null != handler) {
            handler.removeMessages(0);
        }
    }

    public void onDestroy() {
        destroyed = true;
        handler = null;
        activity = null;
    }
}
