/*
 * A ViewPager whose swipe paging can be switched off. While pageScrollable is false, both touch
 * handlers return false, so the pager neither steals nor handles drags. setCurrentItem still
 * changes the page.
 */
package cn.norvavio.work.homeview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HomeViewPager extends ViewPager {
    private boolean pageScrollable;

    public HomeViewPager(Context context) {
        this(context,null);
    }

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageScrollable = true;
    }

    /**
     * 控制页面是否可以滑动
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (! pageScrollable) return false;

        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pageScrollable) return false;

        return super.onTouchEvent(ev);
    }

    /**
     * The default is true, set in the constructor.
     */
    public void setPageScrollable(boolean scrollable) {
        pageScrollable = scrollable;
    }

}
