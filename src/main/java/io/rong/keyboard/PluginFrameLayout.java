/*
 * A frame layout that, after each visibility change, tells its parent PanelLayout to recompute its
 * own visibility from its children.
 */
package io.rong.keyboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class PluginFrameLayout extends FrameLayout {

    public PluginFrameLayout(Context context) {
        this(context, null);
    }

    public PluginFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PluginFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PluginFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setVisibility(int visibility) {
        // Order matters: the new visibility is set first so that the parent reads it. The parent
        // must be a PanelLayout, or the cast throws.
        super.setVisibility(visibility);
        ((PanelLayout) getParent()).isChildVisibleChanged();
    }
}
