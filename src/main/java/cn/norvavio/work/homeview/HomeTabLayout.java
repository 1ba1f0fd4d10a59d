/*
 * A TabLayout fixed to MODE_FIXED and GRAVITY_FILL that builds one custom TabItemView tab for each
 * adapter page and lets a callback fill in each tab. setupTabs links the pager, replaces the
 * selection listener and rebuilds the tabs. It then selects the requested tab and jumps the pager
 * to the same page without animation.
 */
package cn.norvavio.work.homeview;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class HomeTabLayout extends TabLayout{

    public HomeTabLayout(Context context) {
        this(context, null);
    }

    public HomeTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeTabLayout(Context context, AttributeSet attrs, int styleAttrs) {
        super(context, attrs, styleAttrs);
        applyDefaults();
    }

    private void applyDefaults() {
        setTabMode(MODE_FIXED);
        setTabGravity(GRAVITY_FILL);
    }

    public void setupTabs(final ViewPager viewPager, TabItemCallback callback, int selectedTab) {
        super.setupWithViewPager(viewPager);
        // Replaces the listener that setupWithViewPager installed, so picking a tab switches page
        // without smooth scrolling.
        setOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });

        // Discards the tabs that setupWithViewPager created from the adapter, so only custom-view
        // tabs remain.
        removeAllTabs();
        // The pager must already have an adapter; a null adapter throws a NullPointerException
        // here.
        int tabCount = viewPager.getAdapter().getCount();
        for (int tabIdx = 0 ; tabIdx < tabCount ; tabIdx++) {
            Tab tab = newTab();
            // Added unselected so that only selectedTab ends up selected; if selectedTab is
            // outside 0..tabCount-1, no tab is selected in this loop.
            addTab(tab, false);
            TabItemView tabItemView = new TabItemView(getContext());
            tab.setCustomView(tabItemView);
            callback.setTabItem(tabIdx, tabItemView);
            if (tabIdx == selectedTab) {
                tab.select();
            }
        }


        viewPager.setCurrentItem(selectedTab, false);

    }

    /**
     * Called once per tab in position order, right after its view is attached, so the caller can
     * set the icon, label and red dot.
     */
    public interface TabItemCallback {
        public void setTabItem(int position, TabItemView reference);
    }
}
