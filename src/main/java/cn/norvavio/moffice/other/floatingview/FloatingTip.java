/*
 * Creates a small overlay window holding one TextView, and on its first draw moves that window to
 * the screen's top-left corner. The constructor builds the window layout parameters and registers
 * the view as a pre-draw listener. onPreDraw then unregisters itself, sets both offsets to zero
 * and pushes them to the window manager. getWindowLayoutParams returns that same parameters
 * object, not a copy, so later changes made by onPreDraw are visible through it.
 */
package cn.norvavio.moffice.other.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FloatingTip extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private TextView textView;

    protected FloatingTip(Context context) {
        super(context);
        textView = new TextView(context);
        addView(textView);
        // A window the size of its text, at the top-left, that takes no focus from the screen under it.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Listening before draw lets the position be applied once the view is laid out; onPreDraw
        // removes this listener again.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return layoutParams;
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    @Override
    public boolean onPreDraw() {
        try {
            // Removing the listener first makes this a one-time step even if updateViewLayout
            // throws. Such a throw, for example when the view is not attached to the window
            // manager, is swallowed and drawing still goes ahead.
            getViewTreeObserver().removeOnPreDrawListener(this);
            layoutParams.x = 0;
            layoutParams.y = 0;
            windowManager.updateViewLayout(this, layoutParams);
            return true;
        } catch (Exception e) {

        }
        return true;
    }
}
