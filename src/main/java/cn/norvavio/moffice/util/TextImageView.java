/*
 * Text view that shows a top compound drawable at a fixed size, can paint a background drawable
 * behind that icon, can mark the icon with a small dot, and can tag touches that come from a
 * stylus. Sizes and padding from XML flow through setDrawablePadding, setDrawableSize and
 * setImageBackground, in that order. onDraw paints the background under the text and icon, then
 * the dot above them. refreshDrawableState overrides the parent's alpha on newer platforms and
 * forces a new layout through a padding toggle.
 */
package cn.norvavio.moffice.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.res.R;

public class TextImageView extends AutoAlphaTextView {

    /**
     * Picks the dot style in onDraw: ppt on a pad uses drawPptDot, and every other case uses
     * drawNotificationDot.
     */
    public static enum showType {ppt, doc, xls, pdf, other}

    ;

    private Drawable imageBackground;
    private int drawablePadding;
    private int drawableWidth;
    private int drawableHeight;
    private int compoundPadding;
    private boolean showDot = false;
    private showType type;

    /**
     * Shared by all instances. Each dot method sets color, style and stroke width before drawing,
     * so nothing carries over between views.
     */
    private static final Paint paint;

    static {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Paddings without drawablePadding added; setDrawablePadding adds it on top of these.
     */
    private int basePaddingTop;
    private int basePaddingLeft;
    private int basePaddingRight;
    private boolean barRedIconBorder = false;
    private boolean penSupport;

    private void drawNotificationDot(Canvas canvas, Rect bounds) {
        paint.setAntiAlias(true);
        // At density 2 this gives (int)(5 + 0.5) = 5px and the 2dp stroke is 4px. The ring is
        // drawn at radius 5 + 2 = 7px, so it spans 5 to 9px around the fill.
        float dia = dpToPx(getContext(), 2.5f); // 红点小圆的半径
        float dx = dpToPx(getContext(), 0.25f);
        float dy = dpToPx(getContext(), 2);
        float dotBorderWidth = dpToPx(getContext(), 2);
        paint.setColor(0xFFFF6A6A);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(bounds.right + dx, (bounds.top + getPaddingTop()) + dy, dia,
                paint);
        if (barRedIconBorder) {
            paint.setColor(0xFFF0F0F0);
        } else {
            paint.setColor(0xFFF6F6F6);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dotBorderWidth);
        canvas.drawCircle(bounds.right + dx, (bounds.top + getPaddingTop()) + dy, dia + 0.5f
                * dotBorderWidth, paint);
    }

    /**
     * View.setPadding only requests a new layout when a value changes, so the padding is moved by
     * 1px and back to force one without altering the final padding. super is used so the base
     * paddings are not re-saved.
     */
    private void addPaddingOffset() {
        int left = super.getPaddingLeft();
        int top = super.getPaddingTop();
        int right = super.getPaddingRight();
        int bottom = super.getPaddingBottom();

        super.setPadding(left + 1, top, right, bottom);
        super.setPadding(left, top, right, bottom);
    }

    private void drawPptDot(Canvas canvas, Rect bounds) {
        paint.setAntiAlias(true);
        float dia = dpToPx(getContext(), 2.5f); // 默认半径
        float dx = dpToPx(getContext(), 0.5f);
        float dy = dpToPx(getContext(), 2.5f);
        float dotBorderWidth = dpToPx(getContext(), 2);
        paint.setColor(0xFFFF6A6A);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(bounds.right + dx, (bounds.top + getPaddingTop()) + dy, dia,
                paint);
        paint.setColor(0xFF46484A);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dotBorderWidth);
        canvas.drawCircle(bounds.right + dx, (bounds.top + getPaddingTop()) + dy, dia + 0.5f
                * dotBorderWidth, paint);
    }

    public int dpToPx(Context context, float dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5F);
    }

    public TextImageView(Context context) {
        this(context, null);
    }

    public TextImageView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextImageView, defStyle, 0);
        int dw = a.getDimensionPixelSize(R.styleable.TextImageView_drawable_width, 0);
        int dh = a.getDimensionPixelSize(R.styleable.TextImageView_drawable_height, 0);
        int dp = a.getDimensionPixelSize(R.styleable.TextImageView_drawable_padding, 0);
        // Base paddings are saved before setDrawablePadding adds to them. The size is set before
        // setImageBackground so the background bounds use it.
        savePaddings();
        setDrawablePadding(dp);
        setDrawableSize(dw, dh);
        Drawable d = a.getDrawable(R.styleable.TextImageView_drawable_background);
        setImageBackground(d);
        penSupport = a.getBoolean(R.styleable.TextImageView_pen_support, false);
        a.recycle();
    }

    protected void savePaddings() {
        basePaddingLeft = this.getPaddingLeft();
        basePaddingRight = this.getPaddingRight();
        basePaddingTop = this.getPaddingTop();
    }

    /**
     * Sets the top drawable from a resource.
     *
     * @param resId the resource identifier of the drawable
     */
    public void setImageResource(int resId) {
        Drawable d = getResources().getDrawable(resId);
        setTopDrawable(d);
    }

    public void setDrawableSize(int drawableWidth, int drawableHeight) {
        if (drawableHeight > 0 && drawableWidth > 0) {
            this.drawableHeight = drawableHeight;
            this.drawableWidth = drawableWidth;
            // Reapplies the current top drawable so it takes the new bounds.
            setTopDrawable(getCompoundDrawables()[1]);
        }
    }

    public void setTopDrawable(Drawable d) {
        if (d != null) {
            // Before setDrawableSize receives a positive size, the bounds are 0 by 0. The left,
            // right and bottom drawables are cleared.
            d.setBounds(0, 0, drawableWidth, drawableHeight);
            setCompoundDrawables(null, d, null, null);
        }
    }

    public void setDrawablePadding(int padding) {
        // Nothing changes when the value repeats, including the initial 0. The extra padding goes
        // on left, top and right while bottom is kept, and it is added to the stored compound
        // padding.
        if (drawablePadding != padding) {
            drawablePadding = padding;
            super.setCompoundDrawablePadding(this.compoundPadding + drawablePadding);
            super.setPadding(basePaddingLeft + drawablePadding, basePaddingTop + drawablePadding,
                    basePaddingRight + drawablePadding, getPaddingBottom());
        }
    }

    public void setImageBackground(Drawable d) {
        this.imageBackground = d;
        if (imageBackground != null) {
            // The background wraps the icon with drawablePadding on every side; e.g. a 48px icon
            // with padding 8 gets a 64px box. These bounds are not updated by later size changes.
            imageBackground.setBounds(0, 0, drawableWidth + 2 * drawablePadding, drawableHeight
                    + 2 * drawablePadding);
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // tag marks whether the touch comes from a stylus
        if (penSupport) {
            // Stores, under the view's own id as the key, whether the first pointer is a stylus;
            // below API 14 it is always false.
            setTag(this.getId(), Build.VERSION.SDK_INT >= 14 && event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS);
        }

        return super.dispatchTouchEvent(event);
    }

    public Drawable getImageBackground() {
        return imageBackground;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (imageBackground != null) {
            int measureWidth = getWidth() - this.getCompoundPaddingRight()
                    - this.getCompoundPaddingLeft();
            canvas.save();
            // Centers the background horizontally in the content area and puts its top
            // drawablePadding above the padded top; e.g. width 200 with 10px compound paddings and
            // a 64px box gives x = 10 + (180 - 64) / 2 = 68.
            canvas.translate(this.getScrollX() + this.getCompoundPaddingLeft()
                    + (measureWidth - imageBackground.getBounds().width()) / 2, this.getScrollY()
                    + this.getPaddingTop() - drawablePadding);
            imageBackground.draw(canvas);
            canvas.restore();
        }
        super.onDraw(canvas);
        if (showDot) {
            if (getCompoundDrawables()[1] != null) {
                Rect bounds = getCompoundDrawables()[1].getBounds();
                int viewWidth = getWidth();
                int contentWidth = bounds.width();
                // The dot rectangle takes the icon width, centered in the full view width. Its top
                // is 0, so the dot's height comes from paddingTop alone.
                int startPadding = (viewWidth - bounds.width()) / 2;
                Rect b = new Rect();
                b.left = startPadding;
                b.right = startPadding + contentWidth;
                if (showType.ppt == type && DeviceUtil.isPad(getContext())) {
                    drawPptDot(canvas, b);
                } else {
                    drawNotificationDot(canvas, b);
                }
            }
        }
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        if (imageBackground != null) {
            Drawable d = imageBackground;
            if (d.isStateful()) {
                d.setState(getDrawableState());
            }
        }

        // On API 21 and up, the pressed dimming from AutoAlphaTextView is replaced: enabled stays
        // 255 and disabled is 71.
        if (Build.VERSION.SDK_INT >= 21) {
            if (this.isEnabled()) {
                this.alpha = (int) (1F * 255F);
            } else {
                this.alpha = (int) (0.28F * 255F);
            }
        }
        addPaddingOffset();
    }

    @Override
    public void setCompoundDrawablePadding(int pad) {
        super.setCompoundDrawablePadding(pad);
        this.compoundPadding = this.getCompoundDrawablePadding();
    }

    public void setIsBarRedIconBorder(boolean isBarRedIconBorder) {
        if (barRedIconBorder != isBarRedIconBorder) {
            barRedIconBorder = isBarRedIconBorder;
            invalidate();
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // Outside values become the new base paddings, so drawablePadding is not added to them
        // until setDrawablePadding receives a different value.
        savePaddings();
    }

    public void setPenSupport(boolean penSupport) {
        this.penSupport = penSupport;
    }
}
