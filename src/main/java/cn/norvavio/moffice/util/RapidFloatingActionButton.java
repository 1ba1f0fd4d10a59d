/*
 * A square floating button: a FrameLayout holding one centred ImageView that shows buttonDrawable
 * at buttonDrawableSize pixels. A click goes through notifyClick to the main listener and then to
 * the separate dismiss listener, unless clicks are disabled. expand and collapse rotate the centre
 * image between 0 and 45 degrees and report to the OnButtonStateListener. They keep no expanded
 * flag of their own. Measuring always yields realSizePx by realSizePx, so callers must set that
 * size, and set the drawable size before refreshImage, for the button to appear.
 */
package cn.norvavio.moffice.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.norvavio.moffice.res.R;

public class RapidFloatingActionButton extends FrameLayout implements View.OnClickListener {

    /**
     * 收缩动画
     */
    public static final Animation defaultCollapseAnimation = createRotateAnimation(false);
    /**
     * 展开动画
     */
    public static final Animation defaultExpandAnimation = createRotateAnimation(true);
    /**
     * 自定义的按钮图片
     */
    private Drawable buttonDrawable;
    /**
     * 按钮大小
     */
    private int buttonDrawableSize;
    /**
     * 选中状态的按钮图片
     */
    private Drawable buttonSelectedDrawable;
    /**
     * 中间图片
     */
    private ImageView centerDrawableIv;
    /**
     * 收缩动画
     */
    private Animation collapseAnimation = defaultCollapseAnimation;
    /**
     * 是否播放收缩动画
     */
    private boolean collapseAnimationEnabled = true;
    /**
     * 浮动按钮唯一标识码
     */
    private String identificationCode = "";
    /**
     * 是否可点击
     */
    private boolean clickEnabled = true;
    /**
     * 展开动画
     */
    private Animation expandAnimation = defaultExpandAnimation;
    /**
     * 是否播放展开动画
     */
    private boolean expandAnimationEnabled = true;
    /**
     * 主Listener
     */
    private RapidFloatingActionListener mainListener;
    /**
     * 点击时的单独监听
     */
    private DismissListener separateListener;
    /**
     * 按钮真实大小
     */
    private int realSizePx = 0;
    /**
     * 按钮动画状态监听
     */
    private OnButtonStateListener buttonStateListener = null;

    public RapidFloatingActionButton(Context context) {
        super(context);
        init();
    }


    public RapidFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init, so setupCenterImage uses the XML drawable instead of
        // the substitute.
        readStyledAttributes(context, attrs, 0, 0);
        init();
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RapidFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyledAttributes(context, attrs, defStyle, 0);
        init();
    }

    private void readStyledAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.RapidFloatingActionButton, defStyleAttr, defStyleRes);

        try {
            identificationCode = types.getString(R.styleable.RapidFloatingActionButton_rfab_identification_code);
            // A missing attribute becomes an empty string, so getIdentificationCode returns
            // non-null unless a caller sets null.
            if (identificationCode == null) {
                identificationCode = "";
            }

            buttonDrawable = types.getDrawable(R.styleable.RapidFloatingActionButton_rfab_drawable);

        } finally {
            // Recycling in finally releases the TypedArray even if reading a value throws.
            types.recycle();
        }

    }

    private static Animation createRotateAnimation(boolean expand) {
        // Rotates about the view's centre: expand turns from 0 to 45 degrees, and collapse from 45
        // to 0.
        Animation result = new RotateAnimation(expand ? 0 : 45, expand ? 45 : 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        result.setStartOffset(0);
        result.setDuration(150);
        result.setInterpolator(new OvershootInterpolator());
        // Fill-after keeps the end angle once the 150 ms overshooting animation ends, so the icon
        // stays turned while expanded.
        result.setFillAfter(true);
        return result;
    }

    private void init() {
        setOnClickListener(this);
        setupCenterImage();
    }

    private void applyDrawable() {
        buttonDrawable.setBounds(0, 0,
                buttonDrawableSize, buttonDrawableSize);
        centerDrawableIv.setImageDrawable(buttonDrawable);
    }

    /**
     * Setup center image
     */
    public void setupCenterImage() {

        if (buttonDrawable == null) {
            // Used when neither XML nor setButtonDrawable supplied a drawable.
            buttonDrawable = ViewUtils2.getSafeDrawable(getContext(), -1);
        }

        if (centerDrawableIv == null) {
            // On first setup, any other children are cleared so the image is the only child.
            removeAllViews();
            centerDrawableIv = new ImageView(getContext());
            centerDrawableIv.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(centerDrawableIv);

            // buttonDrawableSize is 0 unless it was set earlier, which gives the image a zero
            // size.
            LayoutParams lp = new LayoutParams(buttonDrawableSize, buttonDrawableSize);
            lp.gravity = Gravity.CENTER;
            centerDrawableIv.setLayoutParams(lp);
        } else {
            // Later calls only resize the existing image's layout params.
            centerDrawableIv.getLayoutParams().height = buttonDrawableSize;
            centerDrawableIv.getLayoutParams().width = buttonDrawableSize;
        }

        applyDrawable();

    }

    /**
     * Passing null for either animation restores its shared default.
     */
    public void setAnimations(Animation expand, Animation collapse) {
        if (expand == null) {
            expandAnimation = defaultExpandAnimation;
        } else {
            expandAnimation = expand;
        }

        if (collapse == null) {
            collapseAnimation = defaultCollapseAnimation;
        } else {
            collapseAnimation = collapse;
        }
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public void setAnimationEnabled(boolean expandAnimationEnabled, boolean collapseAnimationEnabled) {
        this.expandAnimationEnabled = expandAnimationEnabled;
        this.collapseAnimationEnabled = collapseAnimationEnabled;
    }

    public void notifyClick() {
        // When clicks are disabled, neither listener is called. Otherwise the main listener runs
        // before the dismiss listener.
        if (clickEnabled) {
            if (mainListener != null) {
                mainListener.onButtonClick();
            }
            if (separateListener != null) {
                separateListener.onDismiss();
            }
        }
    }

    public void refreshImage() {
        setupCenterImage();
    }

    public void expand() {
        // Clearing first stops any running rotation, so the new one starts from its own start
        // angle.
        centerDrawableIv.clearAnimation();
        if (expandAnimationEnabled) {
            centerDrawableIv.startAnimation(expandAnimation);
        }

        if (buttonStateListener != null) {
            buttonStateListener.onExpand();
        }
    }

    public void collapse() {
        centerDrawableIv.clearAnimation();
        if (collapseAnimationEnabled) {
            centerDrawableIv.startAnimation(collapseAnimation);
        }

        if (buttonStateListener != null) {
            buttonStateListener.onCollapse();
        }
    }

    public Drawable getButtonSelectedDrawable() {
        return buttonSelectedDrawable;
    }

    public ImageView getCenterDrawableIv() {
        return centerDrawableIv;
    }

    public String getIdentificationCode() {
        return identificationCode;
    }

    public int getRealSizePx() {
        return realSizePx;
    }

    public void onClick(View v) {
        notifyClick();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size measured by super is discarded. realSizePx, 0 by default, sets both width and
        // height.
        setMeasuredDimension(realSizePx, realSizePx);
    }

    public void setButtonDrawable(Drawable buttonDrawable) {
        // Only a different instance triggers a rebuild. Passing the same drawable again after
        // changing it does nothing here.
        if (this.buttonDrawable != buttonDrawable) {
            this.buttonDrawable = buttonDrawable;
            refreshImage();
        }
    }

    public void setButtonDrawableSize(int buttonDrawableSize) {
        // Stored only. The image picks it up on the next refreshImage, or on setButtonDrawable
        // with a new drawable.
        this.buttonDrawableSize = buttonDrawableSize;
    }

    public void setButtonSelectedDrawable(Drawable buttonSelectedDrawable) {
        this.buttonSelectedDrawable = buttonSelectedDrawable;
    }


    public void setIdentificationCode(String identificationCode) {
        this.identificationCode = identificationCode;
    }


    public void setOnButtonStateLisener(OnButtonStateListener buttonStateListener) {
        this.buttonStateListener = buttonStateListener;
    }

    public void setOnRapidFloatingActionListener(RapidFloatingActionListener mainListener) {
        this.mainListener = mainListener;
    }


    public interface OnButtonStateListener {

        public void onExpand();

        public void onCollapse();


    }

    public void setOnRapidFloatingButtonSeparateListener(DismissListener separateListener) {
        this.separateListener = separateListener;
    }

    public void setRealSizePx(int realSizePx) {
        this.realSizePx = realSizePx;
    }
}
