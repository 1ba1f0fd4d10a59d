/*
 * Shows a top and a bottom mask that fade in and out, and hides both when either is tapped. show
 * and hide first clear and cancel both shared animations, then run the same Animation object on
 * both masks. The animating flag stays true from the start until onAnimationEnd, and while it is
 * true touches are swallowed if capture is enabled. OverlayCallback gets onHideStarted before a
 * hide starts, and onShow or onHide after each animation ends.
 */
package cn.norvavio.work.homeview.overlay;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import cn.norvavio.work.R;
import cn.norvavio.work.appmarket.applist.AppListFragment;
import cn.norvavio.work.base.util.StatusBarUtils;

public class MaskOverlayView extends RelativeLayout {
    private AlphaAnimation showAnimation;
    private AlphaAnimation hideAnimation;
    private OverlayCallback callback;
    private View topMask;
    private View bottomMask;
    /**
     * Defaults to true; when false, touches reach the masks even mid-animation.
     */
    private boolean captureAllTouchInAnimation;
    /**
     * Set just before an animation starts and cleared only by that animation's end listener.
     */
    private boolean animating;

    public MaskOverlayView(Context context) {
        this(context, null);
    }

    public MaskOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showAnimation = AppListFragment.createFadeAnimation(AppListFragment.Mode.draggable);
        hideAnimation = AppListFragment.createFadeAnimation(AppListFragment.Mode.clickable);
        captureAllTouchInAnimation = true;
        animating = false;
        setupViews();
    }

    /**
     * 加载两个可setOnClickListener的view，用于显隐掩层
     * 调整应用列表掩层的top mask的高度以适应状态栏
     */
    private void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_list_top_overlay_layout, this, true);
        topMask = findViewById(R.id.topBarMaskLayer);
        bottomMask = findViewById(R.id.bottomBarMaskLayer);

        topMask.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        bottomMask.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        // The top mask grows by the status bar height. This assumes the layout gives it a pixel
        // height, because adding to the negative MATCH_PARENT or WRAP_CONTENT constants would give
        // an unrelated size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams layoutParams = topMask.getLayoutParams();
            layoutParams.height += StatusBarUtils.getStatusBarHeight(getContext());
            topMask.setLayoutParams(layoutParams);
        }
    }

    /**
     * Listeners are removed before cancel because Animation.cancel fires onAnimationEnd on a
     * running animation. Without this, a cancelled show could call onShow and reset animating in
     * the middle of a hide.
     */
    private void cancelAnimations() {
        showAnimation.setAnimationListener(null);
        hideAnimation.setAnimationListener(null);

        showAnimation.cancel();
        hideAnimation.cancel();
    }

    public void show() {
        // A second show while a show is still running is ignored. Otherwise any running hide is
        // cancelled and the show starts.
        if(!showAnimation.hasStarted() || showAnimation.hasEnded()) {
            cancelAnimations();
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    if (callback != null) callback.onShow();
                }
            });
            // The flag is set before startAnimation so that touches during the very first frame
            // are already captured.
            animating = true;
            topMask.startAnimation(showAnimation);
            bottomMask.startAnimation(showAnimation);
        }
    }

    public void hide() {
        if(!hideAnimation.hasStarted() || hideAnimation.hasEnded()) {
            cancelAnimations();
            // Fires before the fade starts, and only when a new hide actually begins.
            if (callback != null) callback.onHideStarted();
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    if (callback != null) callback.onHide();
                }
            });
            animating = true;
            topMask.startAnimation(hideAnimation);
            bottomMask.startAnimation(hideAnimation);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While animating, every touch is intercepted here and consumed in onTouchEvent, so the
        // masks' click listeners cannot start another show or hide mid-fade.
        if (captureAllTouchInAnimation && animating) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (captureAllTouchInAnimation && animating) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setCallback(OverlayCallback callback) {
        this.callback = callback;
    }

    public void setEnableCaptureAllTouchEventInAnimation(boolean enable) {
        captureAllTouchInAnimation = enable;
    }

    /**
     * 掩层显隐的回调
     */
    public interface OverlayCallback {
        // 显示动画结束后回调
        void onShow();
        // 隐藏动画结束后回调
        void onHide();
        // 隐藏动画开始前回调
        void onHideStarted();
    }
}
