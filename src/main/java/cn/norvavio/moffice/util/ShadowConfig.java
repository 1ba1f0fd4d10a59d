/*
 * Holds the shadow offset, blur radius, color, circle diameter and inset, and derives the padding
 * and total size from them. attachTo installs a ShadowCircleDrawable built from this config as a
 * view's background. The setters return this for chaining.
 */
package cn.norvavio.moffice.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

/**
 * 带阴影的圆形背景配置，可通过attachTo设置到View上。
 */
public class ShadowConfig implements IconShadow {

    // shadow
    private int shadowDx;
    private int shadowDy;
    private int shadowRadius;
    private int shadowColor;
    private int diameter;
    private int inset;

    public int getDiameter() {
        return diameter;
    }

    public int getTotalSize(Context context) {
        // Total size is the diameter plus shadow padding on each side; e.g. diameter 180 with
        // padding 24 gives 228.
        final int padding2 = getShadowPadding() << 1;
        return getDiameter() + padding2;
    }

    public ShadowConfig setInset(int insetInPixel) {
        inset = insetInPixel;
        return this;
    }

    /**
     * 给View对象attach阴影效果
     *
     * @param view 要添加阴影的View对象。
     */
    @SuppressLint("NewApi")
    public void attachTo(View view) {

        ShadowCircleDrawable drawable = new ShadowCircleDrawable(view.getContext(), this,
                Color.WHITE);
        // A software layer using the drawable's paint is set so the paint's shadow layer is
        // rendered for the circle.
        if (Build.VERSION.SDK_INT > 11) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, drawable.getPaint());
        }
        ViewUtils2.setBackgroundCompat(view, drawable);
    }


    /**
     * 直径的一半减去内嵌尺寸。
     */
    public int getCircleRadius() {
        // E.g. diameter 180 with inset 3 gives 90 - 3 = 87.
        return (getDiameter() >> 1) - inset;
    }

    public ShadowConfig setDiameter(int diameter) {
        this.diameter = diameter;
        return this;
    }

    /**
     * 阴影所需的内边距，不小于0
     */
    public int getShadowPadding() {
        // shadowDx has no setter here and stays 0, so this is dy + radius - inset; e.g. 15 + 12 -
        // 3 = 24, and any result below 0 becomes 0.
        int padding = Math.max(shadowDx, shadowDy);
        int shadowPadding = padding + shadowRadius - inset;
        if (shadowPadding < 0) {
            return 0;
        }
        return shadowPadding;
    }


    public ShadowConfig setShadowColor(int modeColor) {
        this.shadowColor = modeColor;
        return this;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public ShadowConfig setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public ShadowConfig setShadowDy(int dy) {
        this.shadowDy = dy;
        return this;
    }

    public int getShadowDx() {
        return shadowDx;
    }

    public int getShadowDy() {
        return shadowDy;
    }


    @Override
    public int getPadding() {
        return getShadowPadding();
    }

}
