/*
 * Text view that fades itself by drawing through an alpha layer. refreshDrawableState picks the
 * alpha from the pressed and enabled state, and draw applies it unless the auto_alpha attribute is
 * false.
 */
package cn.norvavio.moffice.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class AutoAlphaTextView extends AutoAdjustTextView {

    protected int alpha = 0xFF;

    private boolean autoAlpha = true;

    public AutoAlphaTextView(Context context) {
        super(context);
    }

    public AutoAlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAutoAlpha(attrs);
    }

    public AutoAlphaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAutoAlpha(attrs);
    }

    private void readAutoAlpha(AttributeSet attrs) {
        if (null != attrs) {
            autoAlpha = attrs.getAttributeBooleanValue(null, "auto_alpha", true);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // A fully opaque 255 skips the extra offscreen layer.
        if (autoAlpha && 0xFF != alpha) {
            canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), alpha, 20);
        }

        super.draw(canvas);
    }

    @Override
    public void refreshDrawableState() {
        // Pressed gives (int)(0.3*255) = 76, enabled gives 255, and disabled gives (int)(0.28*255)
        // = 71.
        if (this.isEnabled()) {
            if (this.isPressed()) {
                this.alpha = (int) (0.3F * 255F);
            } else {
                this.alpha = (int) (1F * 255F);
            }
        } else {
            this.alpha = (int) (0.28F * 255F);
        }
        super.refreshDrawableState();
        // Both this view and its parent are invalidated so the new alpha gets drawn.
        this.invalidate();
        if (this.getParent() != null) {
            ((View) this.getParent()).invalidate();
        }
    }

    public void setMeasureMaxWidth(int maxWidth) {
        this.setMaxWidth(maxWidth);
    }
}
