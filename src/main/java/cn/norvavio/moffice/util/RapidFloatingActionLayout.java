/*
 * Dims the screen behind a floating action button and shows a content panel above it, with an
 * optional theme bubble beside it. setOnRapidFloatingActionListener must come first, because
 * setContentView reads the button's id from that listener. setContentView adds three children: a
 * full-size mask at child index 0, the content panel anchored above the button and flush with its
 * right edge, and a bubble placed to the button's left. expand and collapse fade the content and
 * mask in or out over 150 ms and switch their visibility. They also flip the shared expanded flag
 * and notify the manager and the optional state listener. A tap on the mask collapses the layout.
 */
package cn.norvavio.moffice.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.main.local.home.newui.theme.ThemePageActivity;
import cn.norvavio.moffice.main.local.home.newui.theme.newtheme.BubbleView;
import cn.norvavio.moffice.main.local.home.newui.theme.newtheme.ThemeBubbleControl;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.StatBroadcaster;
import cn.norvavio.moffice.other.floatingview.FloatingViewManager;

/**
 * 遮罩层与内容层分离：RapidFloatingActionLayout 作为遮罩层，持有 FloatingContentLayout 内容层。
 */
public class RapidFloatingActionLayout extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = RapidFloatingActionLayout.class.getSimpleName();

    /**
     * When true, expand and collapse fade the mask and apply the final visibility in the fade's
     * listener. When false, they apply the final state at once.
     */
    private boolean animationEnabled = true;

    /**
     * Set before any animation starts, so a second expand or collapse during a running fade
     * returns early.
     */
    private boolean expanded = false;

    private OnExpandStateListener stateListener;

    private OnConfigurationChangedListener configurationListener;

    private FloatingContentLayout contentView;

    private RelativeLayout decorView;

    /**
     * Background color of the mask. The attribute constructors read it from rfal_frame_color,
     * falling back to the rfab__color_frame resource. The one-argument constructor skips
     * readAttributes, so the value stays 0 unless setFrameColor is called.
     */
    private int frameColor;

    private View maskView;

    /**
     * Supplies the floating button whose id anchors the content panel and the bubble. It also
     * receives onSelected when the layout expands and onDeselected when it collapses.
     */
    private RapidFloatingActionListener manager;
    private BubbleView bubbleView;

    private ThemeBubbleControl themeBubbleControl;

    /**
     * A single interpolator shared by every fade in expand and collapse.
     */
    private AccelerateInterpolator interpolator = new AccelerateInterpolator();

    public RapidFloatingActionLayout(Context context) {
        super(context);
        initView();
    }

    public RapidFloatingActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
        initView();
    }

    public RapidFloatingActionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle, 0);
        initView();
    }
    /** 读取属性。从 attrs 文件里面读取属性 */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // Resolves the attributes against defStyle and defStyleRes. The TypedArray must be
        // recycled once the color is read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RapidFloatingActionLayout, defStyle, defStyleRes);
        frameColor = array.getColor(R.styleable.RapidFloatingActionLayout_rfal_frame_color,
                getContext().getResources().getColor(R.color.rfab__color_frame));
        array.recycle();
    }

    private void initView() {
    }

    /**
     * 必须设置，且需先通过 setOnRapidFloatingActionListener 指定按钮。
     *
     * @see RapidFloatingActionLayout#setDecorView(RelativeLayout, RelativeLayout.LayoutParams)
     */
    public RapidFloatingActionLayout setContentView(FloatingContentLayout contentView) {
        if (contentView == null)
            throw new RuntimeException("contentView can not be null");
        // Removes only the previous content panel; the mask and bubble are created anew below on
        // every call.
        if (this.contentView != null)
            removeView(this.contentView);

        this.contentView = contentView;

        maskView = new View(getContext());
        maskView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        maskView.setBackgroundColor(frameColor);
        maskView.setVisibility(View.GONE);
        maskView.setOnClickListener(this);
        // Index 0 draws the mask beneath the content, bubble and decor views, so the mask receives
        // taps only where none of them lie.
        addView(maskView, 0);

        @SuppressWarnings("deprecation")
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Requires setOnRapidFloatingActionListener to have been called first; otherwise manager
        // is null here and this throws NullPointerException.
        layoutParams.addRule(ABOVE, manager.getFloatingButton().getId());
        layoutParams.addRule(ALIGN_RIGHT, manager.getFloatingButton().getId());
        this.contentView.setLayoutParams(layoutParams);
        // The panel stays GONE until expand makes it visible.
        this.contentView.setVisibility(View.GONE);
        addView(this.contentView);
        
        themeBubbleControl = new ThemeBubbleControl(getContext());
        LayoutParams bubbleViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        bubbleView = new BubbleView(getContext());

        bubbleViewLayoutParams.addRule(LEFT_OF, manager.getFloatingButton().getId());
        bubbleViewLayoutParams.addRule(ALIGN_PARENT_BOTTOM);

        // Converts the dp values to pixels. For example, a density of 2.0 gives a right margin of
        // 30 px and a bottom margin of 80 px.
        bubbleViewLayoutParams.rightMargin = (int)(15 *DeviceUtil.getDensity(getContext()));
        bubbleViewLayoutParams.bottomMargin = (int)(40 *DeviceUtil.getDensity(getContext()));
        
        bubbleView.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                // A bubble tap records a click event. For the Theme skip type it opens
                // ThemePageActivity, passing the theme link under click_url_key when one exists.
                // Every tap then hides the bubble, records its image and collapses the layout.
                StatBroadcaster.sendEvent("public_newdocument_bubble_click");
                if (themeBubbleControl.getSkipType() == ThemeBubbleControl.SkipType.Theme) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ThemePageActivity.class);
                    if (themeBubbleControl.getThemeLinkUrl() != null) {
                        intent.putExtra("click_url_key", themeBubbleControl.getThemeLinkUrl());
                    }
                    getContext().startActivity(intent);
                    
                }else if(themeBubbleControl.getSkipType() == ThemeBubbleControl.SkipType.Template)
                {
                    themeBubbleControl.getTemplateLinkUrl();
                }
                // Stops any running fade before the bubble is hidden.
                bubbleView.clearAnimation();
                bubbleView.setVisibility(View.GONE);
                themeBubbleControl.recordBubbleImage();
                
                collapse();
            }
        });
        // The close icon hides the bubble and records its image like a bubble tap, but leaves the
        // layout expanded.
        bubbleView.setCloseImageClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                bubbleView.clearAnimation();
                StatBroadcaster.sendEvent("public_newdocument_bubble_close");
                bubbleView.setVisibility(View.GONE);
                themeBubbleControl.recordBubbleImage();
            }
        });
        // The bubble starts hidden; expand decides whether to show it.
        bubbleView.setVisibility(GONE);
        addView(bubbleView, bubbleViewLayoutParams);
        return this;
    }

    /**
     * 可选，但如果非空，需要指定。
     *
     * @see RapidFloatingActionLayout#setContentView(FloatingContentLayout)
     */
    public void setDecorView(RelativeLayout decorView, LayoutParams layoutParams) {
        // Passing null removes the current decor view and leaves none.
        if (this.decorView != null && this.decorView != decorView)
            removeView(this.decorView);
        this.decorView = decorView;
        if (this.decorView == null)
            return;
        addView(this.decorView, layoutParams);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        if (expanded)
            collapse();
        else
            expand();
    }

    /**
     * 展开：内容层、遮罩层以 {@link AlphaAnimation} 渐显，并按需显示主题气泡。
     *
     * @see AlphaAnimation
     */
    public void expand() {
        if (expanded)
            return;
        // Moves the mask from GONE to INVISIBLE. In the animated branch it becomes VISIBLE only
        // when its fade starts.
        maskView.setVisibility(View.INVISIBLE);

        expanded = true;

        // fillAfter keeps the panel at full alpha after the 150 ms fade ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(150);
        alphaAnimation.setInterpolator(interpolator);
        // Cancels any unfinished collapse fade, so the new fade starts cleanly from alpha 0.
        contentView.clearAnimation();
        contentView.startAnimation(alphaAnimation);

        maskView.clearAnimation();
        if (animationEnabled) {
            alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setDuration(150);
            alphaAnimation.setInterpolator(interpolator);
            alphaAnimation.setDuration(150);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                // Content and mask become visible when the mask fade begins. The bubble is shown
                // only if shouldShowBubble returns true: it is displayed when its image is already
                // downloaded, and otherwise a download is started instead.
                public void onAnimationStart(Animation animation) {
                    contentView.setVisibility(View.VISIBLE);
                    maskView.setVisibility(View.VISIBLE);
                    
                    if (themeBubbleControl.shouldShowBubble()) {
                        if (themeBubbleControl.isBubbleDownloaded()) {
                            themeBubbleControl.showBubble(bubbleView);
                            
                        }else {
                            themeBubbleControl.startDownload();
                        }
                        
                    }
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // The layout becomes clickable only after the fade-in has finished.
                    setClickable(true);
                }
            });
            maskView.startAnimation(alphaAnimation);
        } else {
            contentView.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.VISIBLE);
            setClickable(true);
            // Without animation, a bubble that should not show is removed and the field is set to
            // null. The null checks in collapse and below then skip it.
            if (!themeBubbleControl.shouldShowBubble()) {
                removeView(bubbleView);
                bubbleView = null;
            }
            if (bubbleView != null && bubbleView.hasImage()) {
                bubbleView.setVisibility(View.VISIBLE);
                themeBubbleControl.recordBubbleImage();
            }
        }
        // The manager and state listener are told synchronously, before the fade finishes.
        manager.onSelected();
        if (stateListener != null)
            stateListener.onExpand();

        // Hides the floating view held by FloatingViewManager while the overlay is open.
        FloatingViewManager.getInstance(getContext()).hide();
    }

    /**
     * 折叠：内容层、气泡、遮罩层渐隐后隐藏。
     *
     * @see #expand()
     */
    public void collapse() {
        if (!expanded)
            return;
        expanded = false;

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(150);
        alphaAnimation.setInterpolator(interpolator);
        contentView.clearAnimation();
        contentView.startAnimation(alphaAnimation);
        
        // Only a bubble that is still attached and not GONE gets the fade-out.
        if (bubbleView != null && bubbleView.getVisibility() != View.GONE) {
            alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setDuration(150);
            alphaAnimation.setInterpolator(interpolator);
            bubbleView.clearAnimation();
            bubbleView.startAnimation(alphaAnimation);
        }
        
        maskView.clearAnimation();
        if (animationEnabled) {
            alphaAnimation = new AlphaAnimation(1, 0);
            // Unlike the other fades, the mask does not keep alpha 0. It is set to GONE in
            // onAnimationEnd instead.
            alphaAnimation.setFillAfter(false);
            alphaAnimation.setDuration(150);
            alphaAnimation.setInterpolator(interpolator);
            alphaAnimation.setDuration(150);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    // The layout stops being clickable as soon as the fade-out starts.
                    setClickable(false);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                // After the fade-out ends, the mask, bubble and content are all set to GONE.
                public void onAnimationEnd(Animation animation) {
                    maskView.setVisibility(View.GONE);
                    if (bubbleView != null) {
                        bubbleView.setVisibility(View.GONE);
                        
                    }
                    
                    contentView.setVisibility(View.GONE);
                }
            });
            maskView.startAnimation(alphaAnimation);
        } else {
            setClickable(false);
            maskView.setVisibility(View.GONE);
            if (bubbleView != null) {
                bubbleView.setVisibility(View.GONE);
            }
            contentView.setVisibility(View.GONE);
        }
        manager.onDeselected();
        if (stateListener != null)
            stateListener.onCollapse();
    }

    public RelativeLayout getDecorView() {
        return decorView;
    }


    @Override
    public void onClick(View v) {
        // Only a tap on the mask collapses the layout.
        if (maskView == v) {
            collapse();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (configurationListener != null)
            configurationListener.onConfigurationChanged2(newConfig);
    }

    @SuppressWarnings("deprecation")
    public void setFrameColor(int frameColor) {
        this.frameColor = frameColor;
        // Before setContentView there is no mask yet; the stored color is applied when the mask is
        // created.
        if (maskView != null) {
            maskView.setBackgroundColor(frameColor);
        }
    }

    public void setOnConfigurationChangedListener(OnConfigurationChangedListener configurationListener) {
        this.configurationListener = configurationListener;
    }

    public void setOnFLoaintActionLayoutStateListener(OnExpandStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Must be set before setContentView, which reads the floating button from it.
     */
    public void setOnRapidFloatingActionListener(RapidFloatingActionListener manager) {
        this.manager = manager;
    }

    /**
     * 当展开、折叠时抛出事件
     */
    public interface OnExpandStateListener {
        /**
         * 展开
         */
        void onExpand();
        /**
         * 折叠
         */
        void onCollapse();
    }

    /**
     * 为 manifest 设置 android:configChanges="orientation"
     * 否则，横竖屏则：destroy > recreate
     */
    public interface OnConfigurationChangedListener {

        void onConfigurationChanged2(Configuration newConfig);
    }

}
