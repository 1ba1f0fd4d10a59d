/*
 * Tracks whether the soft keyboard is shown, rechecking it on every size change, and forwards
 * configuration changes to one registered listener. CustomDialog wraps its content in it,
 * registers itself while showing, and reads isKeyboardVisible when a configuration change arrives.
 */
package cn.norvavio.work.base.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.widget.LinearLayout;

import cn.norvavio.work.base.util.DeviceUtil;

/**
 * 键盘状态变化的监听
 *
 */
public class KeyboardAwareLayout extends LinearLayout {

    private boolean configChanging;
    /**
     * Last result from DeviceUtil.isSoftKeyboardShown. It changes only in onSizeChanged, so it
     * reflects the most recent resize.
     */
    private boolean keyboardVisible = false;

    private OnConfigChangedListener listener;

    public interface OnConfigChangedListener {
        void onConfigChanged();
    }

    /**
     * @param context
     */
    public KeyboardAwareLayout(Context context) {
        super(context);
    }

    private boolean checkKeyboardVisible() {
        Rect avaliableRect = new Rect();
        return DeviceUtil.isSoftKeyboardShown(this, getContext(), avaliableRect);
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.ViewGroup#onConfigurationChanged(android.content.res.Configuration
     * )
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The listener, if one is set, is called synchronously; setting it to null stops the
        // callback.
        configChanging = true;
        if (configChanging) {
            if (listener != null) {
                listener.onConfigChanged();
            }
            configChanging = false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The check runs after the superclass records the new size.
        keyboardVisible = checkKeyboardVisible();
    }

    /**
     * @param listener
     */
    public void setOnSizeChangedListener(OnConfigChangedListener listener) {
        this.listener = listener;
    }
}
