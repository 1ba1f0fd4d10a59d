/*
 * A panel view that hands its visibility and measuring to a PanelLayoutHandler created in each
 * constructor. The root layout calls handleShow and handleHide on it. Its child plugin layouts
 * call isChildVisibleChanged whenever their own visibility changes, so the panel's visibility
 * follows its children. Ordinary setVisibility calls pass through the handler's filter first.
 */
package io.rong.keyboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import io.rong.imkit.R;
import io.rong.keyboard.core.IPanelConflictLayout;
import io.rong.keyboard.core.PanelLayoutHandler;

public final class PanelLayout extends FrameLayout implements IPanelConflictLayout {

    private PanelLayoutHandler mLayoutHandler;

    public PanelLayout(Context context) {
        this(context, null);
    }

    public PanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PanelLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mLayoutHandler = new PanelLayoutHandler(this);
    }

    @Override
    public void handleHide() {
        mLayoutHandler.handleHide();
    }

    @Override
    public void handleShow() {
        // Calls super directly so that showing bypasses the handler's visibility filter.
        super.setVisibility(View.VISIBLE);
    }

    /**
     * Derives visibility from the rc_plugins and rc_ext children: VISIBLE if either is visible,
     * else INVISIBLE if either is invisible, else GONE. Both children must exist, or the lookup
     * yields null and the call fails. setVisibility is called only on a real change, and it goes
     * through the filtered override.
     */
    public void isChildVisibleChanged() {
        int state = getVisibility();
        View pluginsView = findViewById(R.id.rc_plugins);
        int pluginVisState = pluginsView.getVisibility();
        View emojiView = findViewById(R.id.rc_ext);
        int emojiVisState = emojiView.getVisibility();
        if (pluginVisState == View.VISIBLE || emojiVisState == View.VISIBLE) {
            if (state != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
        } else if (emojiVisState == View.INVISIBLE || pluginVisState == View.INVISIBLE) {
            if (state != View.INVISIBLE) {
                setVisibility(View.INVISIBLE);
            }
        } else {
            if (state != View.GONE) {
                setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isKeyboardShowing() {
        return mLayoutHandler.isKeyboardShowing();
    }

    @Override
    public boolean isViewVisible() {
        return mLayoutHandler.isViewVisible();
    }

    @Override
    public void onKeyboardShowing(boolean showing) {
        mLayoutHandler.onKeyboardShowing(showing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The handler returns the width and height specs to measure with, at indices 0 and 1.
        int[] measureSpecs = mLayoutHandler.processOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(measureSpecs[0], measureSpecs[1]);
    }

    @Override
    public void setVisibility(int visibility) {
        // When the handler returns true, the request is dropped.
        boolean filter = mLayoutHandler.filterSetVisibility(visibility);
        if (!filter) {
            super.setVisibility(visibility);
        }
    }
}
