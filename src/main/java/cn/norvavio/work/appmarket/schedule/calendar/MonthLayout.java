/*
 * Month grids paged sideways through a huge virtual range, whose middle position OFFSET is the
 * current month. Only three RecyclerViews exist, reused by position modulo 3. Pages are never
 * removed, and each is given its month's date as it is instantiated. A Scroller animates this
 * layout's own vertical scroll, which CalendarView uses to slide the grid. Settling on a new page
 * reports that month's date to the listener.
 */
package cn.norvavio.work.appmarket.schedule.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import cn.norvavio.work.appmarket.R;

import java.util.ArrayList;
import java.util.Calendar;

public class MonthLayout extends FrameLayout {
    /**
     * Offscreen limit 1 keeps at most three positions live, and consecutive positions differ
     * modulo 3, so each live position has its own list entry.
     */
    ArrayList<RecyclerView> monthPages = new ArrayList<RecyclerView>();
    private BaseViewPager viewPager;

    private Scroller scroller;

    private OnDateSelectedListener onSelectListener;

    private class MonthPagerAdapter extends PagerAdapter {
        private int currentPosition;

        private RecyclerView getRecyclerAt(int position) {
            return getPageAt(position);
        }

        private Calendar getDateAt(int position) {
            // page at OFFSET shows the current month
            final int OFFSET = 536870911;
            // Months from the current month. Non-center pages move to day 1, while the center page
            // keeps today's date: position OFFSET + 2 gives the first day two months ahead.
            int dateOffset =  position - OFFSET;
            Calendar date = Calendar.getInstance();
            if (dateOffset != 0) {
                date.add(Calendar.MONTH, dateOffset);
                date.set(Calendar.DAY_OF_MONTH, 1);
            }
            return date;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            // Exactly twice OFFSET, so the current month sits in the middle with about the same
            // number of months on each side.
            return 1073741822;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView recyclerView = getRecyclerAt(position);

            MonthAdapter adapter = (MonthAdapter) recyclerView.getAdapter();
            Calendar selectDate = adapter.getSelectedDate();
            Calendar newDate = getDateAt(position);

            // Only day, month and year are compared, so a page already showing that date is left
            // alone whatever its time of day.
            if (selectDate.get(Calendar.DAY_OF_MONTH) != newDate.get(Calendar.DAY_OF_MONTH)
                    || selectDate.get(Calendar.MONTH) != newDate.get(Calendar.MONTH)
                    || selectDate.get(Calendar.YEAR) != newDate.get(Calendar.YEAR)) {
                adapter.setSelectedDate(newDate);
            }

            // destroyItem never detaches pages, so a reused RecyclerView may still be in the
            // container, and adding a view that already has a parent throws.
            if (container.indexOfChild(recyclerView) < 0) {
                container.addView(recyclerView);
            }
            return recyclerView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this repeatedly. currentPosition starts at 0, so only the first call
            // at OFFSET and later page changes redate the page and notify the listener.
            if (currentPosition != position) {
                currentPosition = position;

                RecyclerView page = (RecyclerView) object;
                MonthAdapter adapter = (MonthAdapter) page.getAdapter();
                Calendar selectDate = adapter.getSelectedDate();
                Calendar newDate = getDateAt(position);

                if (selectDate.get(Calendar.DAY_OF_MONTH) != newDate.get(Calendar.DAY_OF_MONTH)
                        || selectDate.get(Calendar.MONTH) != newDate.get(Calendar.MONTH)
                        || selectDate.get(Calendar.YEAR) != newDate.get(Calendar.YEAR)) {
                    adapter.setSelectedDate(newDate);
                }

                if (onSelectListener != null) {
                    onSelectListener.onDateSelected(newDate);
                }
            }
        }
    }

    private RecyclerView getPageAt(int position) {
        final int OFFSET = 536870911;
        // Java's % keeps the dividend's sign, hence the fix-up: OFFSET - 1 gives -1, then (-1 + 3)
        // % 3 = 2, while OFFSET itself gives 0.
        int index = (position - OFFSET) % monthPages.size();
        if (index < 0) {
            index = (index + monthPages.size()) % monthPages.size();
        }

        return monthPages.get(index);
    }

    /**
     * Needs viewPager to be set, so it runs from onFinishInflate. Each page is a 7-column grid,
     * and the pager starts on the current month.
     */
    private void initPages() {
        for (int i = 0; i < 3; i++) {
            final RecyclerView recyclerView = new RecyclerView(getContext());
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 7 /*span count*/));
            recyclerView.setAdapter(new MonthAdapter(getContext()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            monthPages.add(recyclerView);
        }

        MonthPagerAdapter adapter = new MonthPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(536870911);
        viewPager.setOffscreenPageLimit(1);
    }

    public MonthLayout(Context context) {
        this(context, null);
    }

    public MonthLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        this.inflate(context, R.layout.market_schedule_calendar_month_layout, this);
    }

    public void refresh() {
        int currentItem = viewPager.getCurrentItem();
        MonthPagerAdapter adapter = (MonthPagerAdapter) viewPager.getAdapter();
        // Only the page on screen rebinds; the two neighbours keep their old data until the pager
        // reaches them.
        adapter.getRecyclerAt(currentItem).getAdapter().notifyDataSetChanged();
    }

    /**
     * Animates from the current scrollY by dy over the Scroller's default duration; computeScroll
     * applies the frames after invalidate triggers a draw.
     */
    public void smoothScrollBy(int dy) {
        scroller.startScroll(0, getScrollY(), 0, dy);
        invalidate();
    }

    public boolean isScrollFinished() {
        return scroller.isFinished();
    }

    public void next() {
        int currentItem = viewPager.getCurrentItem();
        viewPager.setCurrentItem(currentItem + 1);
    }

    @Override
    public void computeScroll() {
        // Each draw moves the content one step and posts another invalidate until the Scroller
        // finishes, which is also what isScrollFinished reports.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public void previous() {
        int currentItem = viewPager.getCurrentItem();
        viewPager.setCurrentItem(currentItem - 1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = (BaseViewPager) findViewById(R.id.view_pager);
        initPages();
    }

    public void setOnSelectListener(OnDateSelectedListener l) {
        onSelectListener = l;
        for (RecyclerView recyclerView : monthPages) {
            MonthAdapter adapter = (MonthAdapter) recyclerView.getAdapter();
            adapter.setOnDateSelectedListener(l);
        }
    }

    public void setSelectDate(Calendar newDate) {
        final int OFFSET = 536870911;

        // Pages away from the current month, positive for a later month. The jump has no
        // animation, and the date is then set directly so the page shows newDate itself rather
        // than the date the pager gave it.
        int monthOffset = CalendarUtil.monthsBetween(newDate, Calendar.getInstance());
        int newPageIndex = OFFSET + monthOffset;

        if (newPageIndex != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(newPageIndex, false);
        }

        RecyclerView page = getPageAt(newPageIndex);
        MonthAdapter adapter = (MonthAdapter) page.getAdapter();
        adapter.setSelectedDate(newDate);
    }
}
