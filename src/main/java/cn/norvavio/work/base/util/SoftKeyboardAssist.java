package cn.norvavio.work.base.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the visible height of an activity's window and reports the soft keyboard coming and
 * going, with its height.
 */
public class SoftKeyboardAssist implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardChangeListener {
        void onKeyboardHidden();

        void onKeyboardShown(int keyboardHeight);
    }

    private final View root;
    private final KeyboardChangeListener listener;
    private int keyboardHeight;

    private SoftKeyboardAssist(Activity activity, KeyboardChangeListener listener) {
        this.root = activity.getWindow().getDecorView();
        this.listener = listener;
    }

    public static SoftKeyboardAssist attach(Activity activity, KeyboardChangeListener listener) {
        SoftKeyboardAssist assist = new SoftKeyboardAssist(activity, listener);
        assist.root.getViewTreeObserver().addOnGlobalLayoutListener(assist);
        return assist;
    }

    public void detach() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getRootView().getHeight() - visible.bottom;
        // less than a fifth of the screen is a navigation bar, not a keyboard
        if (height < root.getRootView().getHeight() / 5) {
            height = 0;
        }
        if (height == keyboardHeight) {
            return;
        }
        keyboardHeight = height;
        if (height == 0) {
            listener.onKeyboardHidden();
        } else {
            listener.onKeyboardShown(height);
        }
    }
}
