/*
 * Shows a horizontally scrolling row of tabs with a colored bar under the selected one. The row
 * and the bar share one frame, which is the scroll view's only child. Tabs are added first, and
 * then setScreenWidth sizes the row and places the bar. Selecting a tab recolors every tab,
 * scrolls the chosen one into view and moves the bar there. A tap hands the tab's position to the
 * attached pager, while the listener from setOnClickListener hears each selection.
 */
package cn.norvavio.moffice.other.scrollbar;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.pager.ViewPager;
import cn.norvavio.moffice.res.R;

import java.util.ArrayList;
import java.util.List;

public class TabScrollView extends HorizontalScrollView implements View.OnClickListener {
    private View.OnClickListener clickListener;
    private FrameLayout contentFrame;
    private View indicator;
    private FrameLayout.LayoutParams indicatorParams;
    /**
     * Height of the bar in raw pixels, not scaled by density.
     */
    private int indicatorHeight = 5;
    private int indicatorColor = getResources().getColor(R.color.home_alldocs_type_txt_selected_color);
    /**
     * itemWidth and itemHeight are in pixels and take effect only when relayout runs.
     */
    private int itemHeight;
    private int itemWidth;
    private ViewPager pager;
    /**
     * Width the row is laid out against. It stays 0 until set, and relayout then falls back to the
     * device's screen width.
     */
    private int screenWidth;
    private int selectedIndex;
    /**
     * Half the gap between the device width and screenWidth. It is subtracted from screen x
     * positions when placing the bar and when deciding whether to scroll.
     */
    private int sidePadding;
    private List<TabItemView> tabs;
    private LinearLayout tabContainer;

    public TabScrollView(Context context) {
        this(context, null);
    }

    public TabScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.contentFrame = new FrameLayout(context);
        this.tabContainer = new LinearLayout(context);
        this.tabContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(this.contentFrame);
        this.contentFrame.addView(this.tabContainer);
        this.contentFrame.setBackgroundColor(getResources().getColor(R.color.fb_color_white));
        this.tabContainer.setBackgroundColor(getResources().getColor(R.color.fb_color_white));
        if (Build.VERSION.SDK_INT >= 9) {
            // Never show the over-scroll glow. The call exists only from level 9.
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        this.indicator = new View(context);
        this.indicator.setBackgroundColor(this.indicatorColor);
        this.indicatorParams = new FrameLayout.LayoutParams(0, this.indicatorHeight);
        // Bottom gravity, so the bar sits under the tabs.
        this.indicatorParams.gravity = Gravity.BOTTOM;
        this.indicator.setLayoutParams(this.indicatorParams);
    }

    private void relayout() {
        // Reached only when the width was set to 0; the bar is then placed with no side padding.
        if (this.screenWidth == 0) {
            this.screenWidth = DeviceUtil.getScreenWidth(getContext());
            this.sidePadding = 0;
        }
        int width = this.screenWidth;
        int count = this.tabs.size();
        // Tabs that do not fit keep a fixed width and scroll; otherwise they share the width evenly
        boolean fixedWidth = width <= this.itemWidth * count;
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) this.contentFrame.getLayoutParams();
        if (fixedWidth) {
            frameParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            frameParams.height = this.itemHeight;
            this.contentFrame.setLayoutParams(frameParams);
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) this.tabContainer.getLayoutParams();
            containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            containerParams.height = this.itemHeight;
            this.tabContainer.setLayoutParams(containerParams);
        } else {
            frameParams.width = width;
            frameParams.height = this.itemHeight;
            this.contentFrame.setLayoutParams(frameParams);
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) this.tabContainer.getLayoutParams();
            containerParams.width = width;
            containerParams.height = this.itemHeight;
            this.tabContainer.setLayoutParams(containerParams);
        }
        for (int i = 0; i < count; i++) {
            TabItemView tab = this.tabs.get(i);
            LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
            if (fixedWidth) {
                tabParams.width = this.itemWidth;
                tabParams.weight = 0.0f;
            } else {
                // A zero width with weight 1 splits the row's width evenly.
                tabParams.width = 0;
                tabParams.weight = 1.0f;
            }
            tabParams.height = this.itemHeight;
            tab.setLayoutParams(tabParams);
        }
        // Posted so the bar is placed after the new sizes are laid out and each tab has its final
        // width and position. It uses the remembered selection, which is index 0 if none was made.
        post(new Runnable() {
            public void run() {
                TabScrollView.this.moveIndicatorTo(TabScrollView.this.tabs.get(TabScrollView.this.selectedIndex));
            }
        });
    }

    private void animateTo(final TabItemView to, int front, final boolean select) {
        // Slides horizontally by front pixels from where the bar is drawn, over 100 ms.
        TranslateAnimation animation = new TranslateAnimation(0.0f, front, 0.0f, 0.0f);
        animation.setDuration(100);
        this.indicator.setVisibility(View.GONE);
        this.indicator.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                TabScrollView.this.post(new Runnable() {
                    public void run() {
                        TabScrollView.this.indicator.setVisibility(View.VISIBLE);
                        if (select) {
                            TabScrollView.this.moveIndicatorTo(to);
                        }
                    }
                });
            }
        });
    }

    private void moveIndicatorTo(TabItemView tab) {
        int[] target = new int[2];
        tab.getLocationOnScreen(target);
        this.indicatorParams.width = tab.getWidth();
        // Converts the screen x into a margin within the frame. A tab at screen x 400, with 200
        // scrolled and a side padding of 60, gets a margin of 540.
        this.indicatorParams.leftMargin = (target[0] + getScrollX()) - this.sidePadding;
        this.indicator.requestLayout();
        ((View) this.indicator.getParent()).postInvalidate();
    }

    public void selectTab(int index) {
        // Selects without animation and moves the bar straight to the tab.
        selectTab(index, true);
    }

    public void updateIndicatorOffset(int index, float percent) {
        // Offsets from the tab's left by a share of the bar's current width: a tab at 300 with a
        // bar 200 wide and a percent of 0.5 puts the bar at 400. The width itself stays unchanged.
        this.indicatorParams.leftMargin = (int) (this.tabs.get(index).getLeft() + this.indicatorParams.width * percent);
        this.indicator.requestLayout();
    }

    public void selectTab(int index, boolean animate) {
        // Passes its flag as updateIndicator and false as animate, so this never slides; the flag
        // decides only whether the bar jumps to the tab.
        selectTabWithOptions(index, false, animate);
    }

    public void selectTabWithOptions(int index, boolean animate, boolean updateIndicator) {
        int count = this.tabs.size();
        // Only the upper bound is checked, so a negative index fails later in tabs.get. At least
        // one tab must have been added, or tabs is null.
        if (index >= count) {
            throw new ArrayIndexOutOfBoundsException(count);
        }
        this.selectedIndex = index;
        this.indicator.clearAnimation();
        this.indicator.setVisibility(View.VISIBLE);
        TabItemView tab = this.tabs.get(index);
        for (int i = 0; i < count; i++) {
            TabItemView item = this.tabs.get(i);
            // The selected tab uses its selected color, or its underline color when that is -1.
            // Every other tab takes the selected tab's default color, not its own.
            if (index == i) {
                if (item.getSelectedColor() == -1) {
                    item.setTextColorRes(tab.getUnderLineColor());
                } else {
                    item.setTextColorRes(tab.getSelectedColor());
                }
            } else {
                item.setTextColorRes(tab.getDefaultUnderLineColor());
            }
        }
        int[] target = new int[2];
        this.indicator.getLocationOnScreen(target);
        int front = target[0];
        tab.getLocationOnScreen(target);
        int end = target[0];
        // Scrolls left when the tab starts less than half its width from the left. With no side
        // padding, a tab 200 wide at x 50 scrolls by -50 and ends up at x 100.
        if ((end - this.sidePadding) < tab.getWidth() / 2) {
            scrollBy((end - this.sidePadding) - (tab.getWidth() / 2), target[1]);
        }
        int screenWidth = this.screenWidth;
        // Scrolls right when the tab ends within half its width of the right edge. On a 1080
        // screen with no padding, a tab 200 wide at x 1000 scrolls by 220, so its right edge ends
        // at 980.
        if ((tab.getWidth() + end) > ((this.sidePadding + screenWidth) - (tab.getWidth() / 2))) {
            scrollBy(((tab.getWidth() + end) - screenWidth) + (tab.getWidth() / 2), target[1]);
        }
        if (animate) {
            // The distance end - front runs from the bar's on-screen x to the tab's, both measured
            // before the scroll above.
            animateTo(tab, end - front, updateIndicator);
        } else if (updateIndicator) {
            moveIndicatorTo(tab);
        }
        // Fires on every selection, whether or not it came from a tap, and receives the selected
        // tab.
        if (this.clickListener != null) {
            this.clickListener.onClick(tab);
        }
    }

    public void addTab(TabItemView tab) {
        // An empty row marks the first tab. The bar is then added after the row, so it draws on
        // top of it, and the list is started.
        if (this.tabContainer.getChildCount() == 0) {
            this.contentFrame.addView(this.indicator);
            this.tabs = new ArrayList<>();
        }
        this.tabs.add(tab);
        this.tabContainer.addView(tab);
        tab.setOnClickListener(this);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void onClick(View v) {
        if (this.pager != null) {
            // Passes the tab's position to the pager; without a pager, a tap does nothing here.
            this.pager.selectPage(this.tabs.indexOf(v), false);
        }
    }

    public void setOnClickListener(View.OnClickListener l) {
        // Stored for selection events only. The superclass is not told, so taps on the strip
        // itself do not reach this listener.
        this.clickListener = l;
    }

    public void setHeight(int height) {
        this.itemHeight = height;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
    }

    public void setItemWidth(int units) {
        // Multiplies units by the density and truncates: 48 at a density of 2.0 gives 96 pixels.
        this.itemWidth = (int) (DeviceUtil.getDensity(getContext()) * units);
    }

    public void setItemHeight(int units) {
        this.itemHeight = (int) (DeviceUtil.getDensity(getContext()) * units);
    }

    public void setScreenWidth(int width) {
        // Throws until the first addTab, because relayout walks the tab list.
        if (this.tabs == null) {
            throw new RuntimeException("This method must be invoked before \"addItem\"!");
        } else if (this.screenWidth != width) {
            this.screenWidth = width;
            // A device 1080 wide and a width of 960 give a side padding of 60. An unchanged width
            // skips relayout.
            this.sidePadding = (DeviceUtil.getScreenWidth(getContext()) - width) / 2;
            relayout();
        }
    }
}
