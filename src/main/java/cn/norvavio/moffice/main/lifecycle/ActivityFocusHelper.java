/*
 * Hides the soft keyboard for the view holding focus each time the owning activity resumes.
 * onDestroy marks the helper finished and drops the activity, after which every call returns at
 * once.
 */
package cn.norvavio.moffice.main.lifecycle;

import android.app.Activity;

import cn.norvavio.moffice.util.LogUtil;
import cn.norvavio.work.base.util.KeyboardUtils;

/**
 * Activity恢复后隐藏当前焦点视图的软键盘
 */
public class ActivityFocusHelper {

    /** Activity. */
    private Activity activity;
    /** 是否结束. */
    private boolean destroyed;

    /** 构造函数. */
    public ActivityFocusHelper(Activity activity) {
        super();
        this.activity = activity;
    }

    public void onResume() {
        if (destroyed) {
            return;
        }

        // Any exception is logged as a warning and not rethrown, so resume continues.
        try {
            KeyboardUtils.hideKeyboard(activity.getCurrentFocus());
        } catch (Exception e) {
            LogUtil.logWarn("ActivityLife", "ActivityLife.doAfterResume " + e.getMessage());
        }
    }

    public void onPause() {
        if (destroyed) {
            return;
        }
    }

    public void onDestroy() {
        destroyed = true;
        activity = null;
    }
}
