/*
 * LinearLayout that, on large screens in landscape with exactly one child, narrows that child and
 * centres it between equal side margins, drawing a vertical divider on each side; in every other
 * case measuring and layout fall back to LinearLayout. onMeasure records the orientation and the
 * sizes that onLayout uses to place the child and store its bounds in childRect, which
 * dispatchDraw then reads for the dividers. A top shadow drawable is painted over the children
 * whenever a background is set.
 */
package cn.norvavio.moffice.other.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import cn.norvavio.moffice.other.DeviceUtil;

public class SecondFullScreenLayout extends LinearLayout {
    private int childHeight;
    private Rect childRect;
    private int childWidth;
    /**
     * Multiplier for the 150 and 300 constants used in measuring and layout, read once at
     * construction like useSideLayout.
     */
    private float densityScale = DeviceUtil.getDensity(getContext());
    private Paint dividerPaint;
    private boolean isPortrait;
    private int layoutHeight;
    private int layoutWidth;
    private float pixelUnit = 0.0f;
    private Drawable shadowDrawable;
    private Rect shadowRect;
    /**
     * Fixed at construction; only the orientation is checked again later, so an existing view
     * cannot switch its large-screen mode.
     */
    private boolean useSideLayout = DeviceUtil.isLargeScreen(getContext());

    public SecondFullScreenLayout(Context context) {
        super(context);
        init();
    }

    public SecondFullScreenLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    @SuppressLint({"NewApi"})
    public SecondFullScreenLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {
        // The unit is pixels, so this returns 1.0 unchanged.
        this.pixelUnit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1.0f, getResources().getDisplayMetrics());
        // Every constructor sets this background, which dispatchDraw needs before it draws the
        // shadow and the dividers.
        setBackgroundDrawable(new ColorDrawable(-394759));
    }

    private boolean hasSingleChild() {
        return getChildCount() == 1;
    }

    private boolean isSingleVisibleChild() {
        return hasSingleChild() && getChildAt(0).getVisibility() != View.GONE;
    }

    @Override // android.view.ViewGroup
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getBackground() != null) {
            // childRect is filled only by onLayout, so the dividers rely on a side layout having
            // run before this draw.
            if (this.useSideLayout && !this.isPortrait && isSingleVisibleChild()) {
                if (this.dividerPaint == null) {
                    this.dividerPaint = new Paint();
                    this.dividerPaint.setStyle(Paint.Style.FILL);
                    this.dividerPaint.setStrokeWidth(1.0f);
                    this.dividerPaint.setColor(-2829100);
                }
                // The lines sit one pixel left of the child's left edge and on its right edge,
                // spanning the full measured height.
                canvas.drawLine((float) (this.childRect.left - 1), 0.0f, (float) (this.childRect.left - 1), (float) this.layoutHeight, this.dividerPaint);
                canvas.drawLine((float) this.childRect.right, 0.0f, (float) this.childRect.right, (float) this.layoutHeight, this.dividerPaint);
            }
            if (this.shadowDrawable == null) {
                this.shadowDrawable = getResources().getDrawable(cn.norvavio.moffice.res.R.drawable.public_top_shadow);
            }
            if (this.shadowRect == null) {
                this.shadowRect = new Rect();
            }
            // layoutWidth is set only by the side-mode branch of onMeasure, so the shadow's width
            // comes from the last side-mode measure, while its height is the drawable's intrinsic
            // height.
            this.shadowRect.set(0, 0, this.layoutWidth, this.shadowDrawable.getIntrinsicHeight());
            this.shadowDrawable.setBounds(this.shadowRect);
            this.shadowDrawable.draw(canvas);
        }
    }

    public int getOnlyChildWidth() {
        // Reports the first child's measured width, or 0 when there are no children.
        return getChildCount() > 0 ? getChildAt(0).getMeasuredWidth() : 0;
    }

    @Override // android.view.ViewGroup, android.widget.LinearLayout
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!this.useSideLayout || this.isPortrait || !hasSingleChild()) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // In landscape the single child is placed with a fixed margin on its left side
        View childAt = getChildAt(0);
        if (childAt.getVisibility() != View.GONE) {
            int paddingLeft = getPaddingLeft();
            if (this.useSideLayout) {
                // The 150 margin is half of the 300 taken from the width in onMeasure, so the
                // child is centred: with density 2 and a width of 1600 px, the child spans 300 to
                // 1300.
                paddingLeft = (int) (this.densityScale * 150.0f);
            }
            int paddingTop = getPaddingTop();
            int childRight = paddingLeft + this.childWidth;
            int childBottom = paddingTop + this.childHeight;
            childAt.layout(paddingLeft, paddingTop, childRight, childBottom);
            if (this.childRect == null) {
                this.childRect = new Rect();
            }
            this.childRect.set(paddingLeft, paddingTop, childRight, childBottom);
        }
    }

    @Override // android.view.ViewGroup, android.widget.LinearLayout
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The orientation is re-read on every measure so a rotation switches modes.
        this.isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (!this.useSideLayout || this.isPortrait || !hasSingleChild()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        this.layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.layoutHeight = MeasureSpec.getSize(heightMeasureSpec);
        View childAt = getChildAt(0);
        if (childAt.getVisibility() != View.GONE) {
            // This first measure at full width supplies the child's height, which is kept after
            // the width is narrowed.
            measureChildWithMargins(childAt, widthMeasureSpec, 0, heightMeasureSpec, 0);
            this.childWidth = childAt.getMeasuredWidth();
            int widthUsed = 0;
            if (this.useSideLayout) {
                this.childWidth = this.layoutWidth - ((int) (this.densityScale * 300.0f));
                widthUsed = (int) (this.densityScale * 300.0f);
            }
            this.childHeight = childAt.getMeasuredHeight();
            // Remeasures with 300 * density marked as used, so the child is measured against the
            // narrowed width, while onLayout places it using childWidth and childHeight.
            measureChildWithMargins(childAt, widthMeasureSpec, widthUsed, heightMeasureSpec, 0);
        }
        // The layout takes the full size of both specs, whatever size the child has.
        setMeasuredDimension(this.layoutWidth, this.layoutHeight);
    }
}
