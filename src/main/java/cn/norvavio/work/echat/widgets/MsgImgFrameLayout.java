/*
 * A FrameLayout that takes a background resource but does not draw it. It keeps the resolved
 * drawable so callers can read it back through getOldBack.
 */
package cn.norvavio.work.echat.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MsgImgFrameLayout extends FrameLayout {
    private Drawable oldBack;

    public Drawable getOldBack() {
        return oldBack;
    }

    public MsgImgFrameLayout(Context context) {
        super(context);
    }

    public MsgImgFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgImgFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * 保存了旧的图片背景，后续恢复使用
     */
    @Override
    public void setBackgroundResource(int resId) {
        // Super resolves the resource into a drawable, which is stored and then cleared. Padding
        // is reset to zero because a drawable with padding, such as a nine-patch, sets the view's
        // padding when applied.
        super.setBackgroundResource(resId);
        oldBack = getBackground();
        setBackgroundDrawable(null);
        setPadding(0, 0, 0, 0);
    }
}
