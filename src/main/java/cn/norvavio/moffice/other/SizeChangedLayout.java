/*
 * A LinearLayout that checks after every size change whether the soft keyboard is showing and
 * caches the answer for isKeyboardShown(). On a configuration change it calls the registered
 * listener's attachHost() at once.
 */
package cn.norvavio.moffice.other;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.widget.LinearLayout;

public class SizeChangedLayout extends LinearLayout {
    private boolean configChanged;
    private boolean keyboardShown;
    private OnSizeChangedListener sizeListener;

    public interface OnSizeChangedListener {
        void attachHost();
    }

    public SizeChangedLayout(Context context) {
        super(context);
        this.keyboardShown = false;
    }

    /**
     * Fills a rectangle with the visible frame of the window, then asks DeviceUtil whether that
     * frame shows the keyboard open.
     */
    private boolean checkKeyboardShown() {
        Rect out = new Rect();
        DeviceUtil.getVisibleFrame(this, getContext(), out);
        return DeviceUtil.isSoftKeyboardShown(this, getContext(), out);
    }

    public boolean isKeyboardShown() {
        return this.keyboardShown;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The flag is set and cleared within this one call, so the listener runs exactly once per
        // configuration change when one is registered.
        this.configChanged = true;
        if (this.configChanged) {
            if (this.sizeListener != null) {
                this.sizeListener.attachHost();
            }
            this.configChanged = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cached value changes only here, so it is false until the first layout pass.
        this.keyboardShown = checkKeyboardShown();
    }

    public void setOnSizeChangedListener(OnSizeChangedListener sizeListener) {
        this.sizeListener = sizeListener;
    }
}
