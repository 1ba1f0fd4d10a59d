/*
 * Detects height changes of a root layout caused by the keyboard and forwards them to the first
 * IPanelConflictLayout found beneath it. When attached it registers a KeyboardStatusListener on
 * the view tree, and it removes that listener on detach. Before each measure pass it compares the
 * new height with the last accepted one. A shrink asks the panel to hide; a growth asks it to
 * show, but only when the panel reports the keyboard showing and itself visible. The panel found
 * by the first successful search is cached and reused by every later call.
 */
package io.rong.keyboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import io.rong.keyboard.core.IPanelConflictLayout;
import io.rong.keyboard.core.KeyboardStatusListener;
import io.rong.keyboard.core.ViewUtils;

public final class KeyboardRootRelativeLayout extends RelativeLayout {

    /**
     * Cached result of getPanelLayout; once set, it is never searched for again.
     */
    private IPanelConflictLayout mPanelConflictLayout;
    /**
     * Last accepted height; it stays -1 until the first measure with a non-negative height.
     */
    private int mOldHeight = -1;
    private KeyboardStatusListener mKeyboardStatusListener;

    public KeyboardRootRelativeLayout(Context context) {
        this(context, null);
    }

    public KeyboardRootRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardRootRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KeyboardRootRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The context must be an Activity, or the cast throws. A new listener is built on each
        // attach, bound to this window and to the panel found at that moment.
        mKeyboardStatusListener = new KeyboardStatusListener(((Activity) getContext()).getWindow(),
                getPanelLayout(this));
        getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardStatusListener);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // removeOnGlobalLayoutListener exists only from API 16; older versions use the earlier
        // name.
        if (Build.VERSION.SDK_INT >= 16) {
            getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardStatusListener);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(mKeyboardStatusListener);
        }
    }

    /**
     * Searches depth-first from v and returns the first view that implements IPanelConflictLayout,
     * caching it. It returns null when there is none, and later calls then search again.
     */
    private IPanelConflictLayout getPanelLayout(View v) {
        IPanelConflictLayout panelConflictLayout = null;
        if (mPanelConflictLayout != null) {
            panelConflictLayout = mPanelConflictLayout;
        } else if (v instanceof IPanelConflictLayout) {
            mPanelConflictLayout = ((IPanelConflictLayout) v);
            panelConflictLayout = mPanelConflictLayout;
        } else if (v instanceof ViewGroup) {
            int count = ((ViewGroup) v).getChildCount();
            for (int i = 0; i < count; i++) {
                IPanelConflictLayout temp = getPanelLayout(((ViewGroup) v).getChildAt(i));
                if (temp != null) {
                    mPanelConflictLayout = temp;
                    panelConflictLayout = mPanelConflictLayout;
                    break;
                }
            }
        }
        return panelConflictLayout;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void handleBeforeMeasure(int width, int height) {
        int curHeight = height;
        if (Build.VERSION.SDK_INT >= 16
                && (((Activity) getContext()).getWindow().getAttributes().flags & WindowManager.LayoutParams
                .FLAG_TRANSLUCENT_STATUS) != 0 && getFitsSystemWindows()) {
            // 半透明状态栏且 fitsSystemWindows 时，以可见区域高度为准。
            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect);
            curHeight = rect.bottom - rect.top;
        }
        if (curHeight < 0) {
            return;
        }
        if (mOldHeight < 0) {
            // 更新高度
            mOldHeight = curHeight;
            return;
        }
        // Example: old 1800 and new 1000 give 800, a shrink, so handleHide runs; old 1000 and new
        // 1800 give -800, a growth. A change equal to the status-bar height is ignored and does
        // not move the baseline.
        int diffHeight = mOldHeight - curHeight;
        if (diffHeight == 0 || Math.abs(diffHeight) == ViewUtils.getStatusBarHeight(getContext())) {
            return;
        }
        // The baseline moves before the panel lookup, so a change is consumed even when no panel
        // exists.
        mOldHeight = curHeight;
        IPanelConflictLayout panelConflictLayout = getPanelLayout(this);
        if (panelConflictLayout == null) {
            return;
        }
        if (diffHeight > 0) {
            panelConflictLayout.handleHide();
        } else if (panelConflictLayout.isKeyboardShowing() && panelConflictLayout.isViewVisible()) {
            panelConflictLayout.handleShow();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Runs before super.onMeasure so that any panel visibility change is already set when the
        // children are measured.
        handleBeforeMeasure(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
