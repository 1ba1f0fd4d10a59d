/*
 * Drives a draggable overlay button that shows one of two images and rests against the right
 * screen edge. dispatchTouchEvent records the press point and the window's starting offsets, and
 * moves the window once the finger passes a density-scaled slop. On release it pins the window to
 * the right edge, then either hides it or reports a tap. The x and y offsets in layoutParams are
 * the shared state: each path that writes them runs clampToScreen before applyLayoutParams, and
 * all but the drag path also run snapToEdge. Width and height, and so every edge limit, depend on
 * displayState being 1 or 2.
 */
package cn.norvavio.moffice.other.floatingview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FloatingView extends FrameLayout implements ViewTreeObserver.OnPreDrawListener{
    /**移动模式*/
    public enum MoveMode{
        LeftEdgeMode, RightEdgeMode, FreeMode
    };

    protected FloatingView(Context context) {
        super(context);
    }

    /**
     * Screen coordinates of the latest touch event, refreshed on every event before the switch;
     * the slop and tap tests compare these against downX and downY.
     */
    private float rawX;
    private float rawY;
    /**
     * Finger position at ACTION_DOWN; drag deltas and the tap test are measured from here.
     */
    private float downX;
    private float downY;
    /**
     * Window offsets at ACTION_DOWN, so a drag moves the window by the finger's delta from where
     * it began instead of jumping under the finger.
     */
    private float startX;
    /**
     * The x that LeftEdgeMode holds the window at during a drag; only y follows the finger then.
     */
    private float leftEdgeX;
    private float startY;
    /**
     * During a free drag, a window y above this line (smaller y) marks the view as sleeping; at or
     * below it, the view wakes.
     */
    private int sleepY;
    /**
     * Lowers the largest y that clampToScreen allows by this many pixels.
     */
    private int topOffset;

    private MoveListener moveListener;
    /**
     * Set by the caller for one gesture; ACTION_UP always resets it to RightEdgeMode, so a chosen
     * mode lasts only until the finger lifts.
     */
    private MoveMode moveMode;
    private ClickListener clickListener;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Left by the last free-drag move; on release it decides between hiding the view and treating
     * the gesture as a tap.
     */
    private boolean sleeping;
    private DisplayMetrics displayMetrics;
    private ImageView aliveImage;
    private ImageView sleepImage;
    /**
     * Any value other than 1 or 2, including the initial 0 and the hidden state 3, makes
     * getCurrentWidth and getCurrentHeight return 0, so edge limits then use the full screen size.
     */
    private int displayState;

    /**设置移动模式*/
    public void setMoveMode(MoveMode mode) {
        moveMode = mode;
    }

    /**
     * onAliveClick or onSleepClick fires on a tap-length release, matching displayState 1 or 2;
     * onHide fires instead when a drag released the view while sleeping.
     */
    public interface ClickListener {
        void onAliveClick();
        void onSleepClick();
        void onHide();
    }

    /**移动监听器*/
    public interface MoveListener {
        /**
         * onMove, then onSleep or onWake, fire on every FreeMode move past the slop; onDragEnd
         * fires on release only if the mode was still FreeMode.
         */
        void onMove();

        void onDragEnd();

        void onSleep();

        void onWake();
    }

    /**长亮点击監听器*/
    public void setOnClickRiceListener(ClickListener listener) {
        clickListener = listener;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return layoutParams;
    }

    public void setAliveImageBackground(Bitmap bitmap) {
        aliveImage.setImageBitmap(bitmap);
    }

    public void setSleepImageBackground(Bitmap bitmap) {
        sleepImage.setImageBitmap(bitmap);
    }

    /**设置移动監听器*/
    public void setOnMoveListener(MoveListener listener) {
        moveListener = listener;
    }

    /**切换显示状态：1 活跃，2 休眠，3 隐藏*/
    public void setDisplayState(int state) {
        // The state is stored first because getCurrentWidth and getCurrentHeight, used below, read
        // it to size the edge limits.
        displayState = state;
        switch (state) {
            case 1:
                sleepImage.setVisibility(View.GONE);
                aliveImage.setVisibility(View.VISIBLE);
                // 把窗口放到最右边
                this.layoutParams.x = displayMetrics.widthPixels - getCurrentWidth();
                // snapToEdge pulls y into the band between 20% and 79% of the height, and
                // clampToScreen then keeps the result on screen.
                snapToEdge();
                clampToScreen();
                invalidate();
                applyLayoutParams();
                break;
            case 2:
                aliveImage.setVisibility(View.GONE);
                sleepImage.setVisibility(View.VISIBLE);
                // 把窗口放到最右边
                this.layoutParams.x = displayMetrics.widthPixels - getCurrentWidth();
                snapToEdge();
                clampToScreen();
                invalidate();
                applyLayoutParams();
                break;
            case 3:
                // The hidden state only hides both images; the window keeps its position and
                // layout parameters.
                aliveImage.setVisibility(View.GONE);
                sleepImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**限制窗口在屏幕范围内*/
    private void clampToScreen() {
        // x is kept within [0, width - viewWidth] and y within [0, height - topOffset -
        // viewHeight].
        if (this.layoutParams.x < 0) {
            this.layoutParams.x = 0;
        } else {
            if (this.layoutParams.x > displayMetrics.widthPixels
                    - getCurrentWidth()) {
                this.layoutParams.x = displayMetrics.widthPixels
                        - getCurrentWidth();
            }
        }
        if (this.layoutParams.y < 0) {
            this.layoutParams.y = 0;
            return;
        }
        // For example, on a screen 1920 px tall at density 3 with topOffset 0, the largest allowed
        // y is 1920 - 252 = 1668.
        if (this.layoutParams.y > this.displayMetrics.heightPixels
                - topOffset - getCurrentHeight()) {
            this.layoutParams.y = displayMetrics.heightPixels
                    - topOffset - getCurrentHeight();
            return;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Raw coordinates are relative to the screen, so they stay steady while the window moves
        // under the finger; view-relative ones would shift with each move.
        int i = event.getActionMasked();
        this.rawX = event.getRawX();
        this.rawY = event.getRawY();
        switch (i) {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                this.downX = this.rawX;
                this.downY = this.rawY;
                this.startX = this.layoutParams.x;
                this.startY = this.layoutParams.y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Nothing moves until the finger leaves 8 dp of the press point on some axis (24
                // px at density 3), so small tremors still count as taps.
                if (hasMovedBeyondSlop(this.downX, this.downY, this.rawX, this.rawY)) {
                    float dx = this.rawX - this.downX;
                    float dy = this.rawY - this.downY;
                    // FreeMode follows the finger on both axes; the edge modes fix x and let only
                    // y follow.
                    switch (moveMode) {
                        case FreeMode:
                            this.layoutParams.x = (int) (this.startX + dx);
                            this.layoutParams.y = (int) (this.startY + dy);
                            break;
                        case LeftEdgeMode:
                            this.layoutParams.x = (int) this.leftEdgeX;
                            this.layoutParams.y = (int) (this.startY + dy);
                            break;
                        case RightEdgeMode:
                            this.layoutParams.x = this.displayMetrics.widthPixels
                                    - getCurrentWidth();
                            this.layoutParams.y = (int) (this.startY + dy);
                            break;
                        default:
                            break;
                    }
                    if (moveMode == MoveMode.FreeMode) {
                        if (this.moveListener != null) {
                            this.moveListener.onMove();
                        }
                        // sleepY is compared with the unclamped y, before clampToScreen runs.
                        // sleeping becomes true only when a move listener is set, but it is
                        // cleared either way.
                        if (this.layoutParams.y < this.sleepY) {
                            if (this.moveListener != null) {
                                this.moveListener.onSleep();
                                this.sleeping = true;
                            }
                        } else {
                            if (this.moveListener != null) {
                                this.moveListener.onWake();
                            }
                            this.sleeping = false;
                        }
                        clampToScreen();
                        applyLayoutParams();
                    } else {
                        clampToScreen();
                        applyLayoutParams();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (moveMode == MoveMode.FreeMode) {
                    if (moveListener != null) {
                        this.moveListener.onDragEnd();
                    }
                }
                // Every release returns the view to the right edge and to RightEdgeMode, whatever
                // mode the drag used.
                moveMode = MoveMode.RightEdgeMode;
                this.layoutParams.x = this.displayMetrics.widthPixels
                        - getCurrentWidth();
                snapToEdge();
                clampToScreen();
                applyLayoutParams();
                // A drag released while sleeping hides the view instead of counting as a tap. The
                // view is made INVISIBLE, not removed, so its window stays in place.
                if (this.sleeping) {
                    if (this.clickListener != null) {
                        this.clickListener.onHide();
                    }
                    setVisibility(View.INVISIBLE);
                    break;
                } else {
                    // A release within 8 dp of the press on both axes is a tap; at density 2, a
                    // move of 15 px is still a tap, but 16 px is not.
                    float slop = 8 * displayMetrics.density;
                    if(Math.abs(rawX - downX) < slop &&
                            Math.abs(rawY - downY) < slop) {
                        if (this.clickListener != null) {
                            // Only states 1 and 2 report taps; a tap while hidden reports nothing.
                            if (displayState == 1) {
                                this.clickListener.onAliveClick();
                            } else if(displayState == 2){
                                this.clickListener.onSleepClick();
                            }
                        }
                    }
                    break;
                }
        }
        // Children still receive the event, but the returned value comes from this view's own
        // onTouchEvent.
        super.dispatchTouchEvent(event);
        return onTouchEvent(event);
    }

    /**长亮是否有移动超过界限，防止手抖*/
    private boolean hasMovedBeyondSlop(float fromX, float fromY,
                                       float toX, float toY) {
        float slop = 8 * this.displayMetrics.density;
        // True when either axis has moved by at least the slop; a move exactly equal to the slop
        // counts as moved, because the less-than tests are negated.
        return (!(Math.abs(this.rawX - this.downX) < slop)
                || !(Math.abs(this.rawY - this.downY) < slop));
    }

    /**吸附窗口到屏幕边缘*/
    private void snapToEdge() {
        // x is bounded as in clampToScreen. y is kept between 20% of the height and 79% of it
        // minus a fixed 84 dp. At 1920 px and density 3, that is between 384 and 1516.8 - 252 =
        // 1264.8, truncated to 1264.
        if (this.layoutParams.x < 0) {
            this.layoutParams.x = 0;
        } else {
            if (this.layoutParams.x > (this.displayMetrics.widthPixels
                    - getCurrentWidth())) {
                this.layoutParams.x = (this.displayMetrics.widthPixels
                        - getCurrentWidth());
            }
        }
        if (this.layoutParams.y < 0.2 * this.displayMetrics.heightPixels) {
            this.layoutParams.y = ((int) (0.2 * this.displayMetrics.heightPixels));
        } else {
            double bottom = this.displayMetrics.heightPixels * 0.79
                    - 84 * this.displayMetrics.density;
            if (this.layoutParams.y > bottom) {
                this.layoutParams.y = (int) (this.displayMetrics.heightPixels * 0.79
                        - 84 * this.displayMetrics.density);
            }
        }
    }

    /**更新窗口布局参数*/
    private void applyLayoutParams() {
        try {
            // Any exception, for example when the view is not attached to a window, is swallowed;
            // the new position then stays only in layoutParams.
            windowManager.updateViewLayout(this, this.layoutParams);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**获取当前的布局高度*/
    private int getCurrentHeight() {
        // 84 dp in both visible states, truncated to int; 0 otherwise.
        if (displayState == 1) {
            return (int) (84.0F * this.displayMetrics.density);
        } else if (displayState == 2) {
            return (int) (84 * this.displayMetrics.density);
        }
        return 0;
    }

    /**获取当前布局宽度*/
    private int getCurrentWidth() {
        // 36 dp in both visible states, e.g. 72 px at density 2; 0 when hidden or unset.
        if (displayState == 1) {
            return (int) (36 * this.displayMetrics.density);
        } else if (displayState == 2) {
            return (int) (36 * this.displayMetrics.density);
        }
        return 0;
    }

    /**屏幕配置变化时按比例调整窗口位置*/
    @SuppressWarnings("deprecation")
    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Any exception leaves the window where it was.
        try {
            // The old height is read before getMetrics refreshes displayMetrics, because the y
            // ratio needs both the old and new heights.
            int oldHeight = this.displayMetrics.heightPixels;
            int oldY = this.layoutParams.y;
            windowManager.getDefaultDisplay().getMetrics(this.displayMetrics);
            int newX = this.displayMetrics.widthPixels
                    - getCurrentWidth();
            // y keeps its fraction of the screen height: y 960 on a 1920 px screen becomes 960 /
            // 1920 * 1080 = 540 on a 1080 px screen.
            int newY = (int) (oldY * 1.0 / oldHeight * this.displayMetrics.heightPixels);
            newX = newX < 0 ? 0 : newX;
            if (newY < 0.2 * this.displayMetrics.heightPixels) {
                newY = (int) (0.2 * this.displayMetrics.heightPixels);
            } else {
                double bottom = this.displayMetrics.heightPixels * 0.79
                        - 84 * this.displayMetrics.density;
                if (newY > bottom) {
                    newY = (int) (this.displayMetrics.heightPixels * 0.79
                            - 84 * this.displayMetrics.density);
                }
            }
            this.layoutParams.x = newX;
            this.layoutParams.y = newY;
            this.snapToEdge();
            this.clampToScreen();
            this.applyLayoutParams();
        } catch (Exception e) {

        }
        return;
    }

    @Override
    public boolean onPreDraw() {
        try {
            // Removing the listener before placing the window makes this a one-shot placement on
            // the first frame.
            getViewTreeObserver().removeOnPreDrawListener(this);
            this.layoutParams.x = this.displayMetrics.widthPixels
                    - getCurrentWidth();
            // The first y is 68% of the height minus 84 dp: 1920 px at density 3 gives 1305.6 -
            // 252 = 1053.6, truncated to 1053, which is inside the snapToEdge band.
            this.layoutParams.y = ((int) (this.displayMetrics.heightPixels
                    * 0.68 - 84 * this.displayMetrics.density));
            this.snapToEdge();
            this.clampToScreen();
            this.applyLayoutParams();
            return true;
        } catch (Exception e) {

        }
        return true;
    }
}
