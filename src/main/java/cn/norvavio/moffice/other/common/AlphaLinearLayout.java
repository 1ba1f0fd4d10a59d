/*
 * Fades its children by drawing each one through an alpha layer whose opacity follows the layout's
 * state. refreshDrawableState picks 71 when disabled, 76 when pressed with press fading on, and
 * 255 otherwise, then invalidates so drawChild applies the value. setAlpha(int) sets the value
 * directly, but the next state refresh replaces it.
 */
package cn.norvavio.moffice.other.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 按钮按压下的阴影效果改为Alpha方式动画。
 */
public class AlphaLinearLayout extends LinearLayout {

    private int alpha = 0xff;
    private boolean pressAlphaEnabled = true;

    public AlphaLinearLayout(Context context) {
        super(context);
    }

    public AlphaLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    @SuppressLint("NewApi")
    public AlphaLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }
    /**
     * Reads the boolean pressAlphaEnabled from the XML attributes with no namespace and defaults
     * to true; the one-argument constructor skips this and keeps the field's initial true.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            boolean enabled = attrs.getAttributeBooleanValue(null, "pressAlphaEnabled", true);
            setPressAlphaEnabled(enabled);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // 非完全不透明时，通过alpha图层绘制子View。
        if (255 != alpha) {
            // The layer covers only the child's bounds and is restored to the returned count after
            // drawing, so the alpha affects that child alone.
            final int count = canvas.saveLayerAlpha(
                    child.getLeft(), child.getTop(), child.getRight(), child.getBottom(),
                    alpha, Canvas.ALL_SAVE_FLAG);
            boolean result = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(count);
            return result;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public void refreshDrawableState() {
        if (!isEnabled()) {
            // 0x60 - 25 is 96 - 25 = 71, about 28% opacity.
            alpha = 0x60 - 25;
        } else if (isPressed() && pressAlphaEnabled) {
            // 按压状态下透明度约为0.3。
            alpha = 0x4c;
        } else {
            // 默认完全不透明。
            alpha = 0xff;
        }

        super.refreshDrawableState();
        invalidate();
    }

    /**
     * 直接设置Alpha值。
     */
    public void setAlpha(int alpha) {
        // Overloads View.setAlpha(float) rather than overriding it; only child drawing reads this
        // value.
        this.alpha = alpha;
        invalidate();
    }

    public void setPressAlphaEnabled(boolean enabled) {
        pressAlphaEnabled = enabled;
    }

}
