/*
 * Single-week rows paged sideways across 2000 positions, where position 1000 is the current week.
 * Three 7-column RecyclerViews are reused by position modulo 3 and given dates as they are
 * instantiated. Settling on a new page reports that page adapter's selected date to the listener.
 * setSelectDate finds a page by counting Sundays crossed since today.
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

import cn.norvavio.work.appmarket.R;

import java.util.ArrayList;
import java.util.Calendar;

public class WeekLayout extends FrameLayout {
    ArrayList<RecyclerView> weekPages = new ArrayList<RecyclerView>();
    private BaseViewPager viewPager;

    private OnDateSelectedListener onSelectListener;

    private class  WeekPagerAdapter extends PagerAdapter {
        private int currentPosition;

        private RecyclerView getRecyclerAt(int position) {
            return getPageAt(position);
        }

        private Calendar getDateAt(int position) {
            // page at OFFSET shows the current week
            final int OFFSET = 1000;
            // Weeks from the current week: add on WEEK_OF_MONTH moves whole weeks. Non-center
            // pages then go to day-of-week 1, Calendar.SUNDAY, so position 1002 gives the Sunday
            // of the week two weeks ahead, while the center keeps today.
            int dateOffset =  position - OFFSET;
            Calendar date = Calendar.getInstance();
            if (dateOffset != 0) {
                date.add(Calendar.WEEK_OF_MONTH, dateOffset);
                date.set(Calendar.DAY_OF_WEEK, 1);
            }
            return date;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            // Allows about 1000 weeks either side of the current week.
            return 2000;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView recyclerView = getRecyclerAt(position);

            WeekAdapter adapter = (WeekAdapter) recyclerView.getAdapter();
            Calendar selectDate = adapter.getSelectedDate();
            Calendar newDate = getDateAt(position);

            // Compares only day, month and year, so the adapter is reset only when the calendar
            // date actually differs.
            if (selectDate.get(Calendar.DAY_OF_MONTH) != newDate.get(Calendar.DAY_OF_MONTH)
                    || selectDate.get(Calendar.MONTH) != newDate.get(Calendar.MONTH)
                    || selectDate.get(Calendar.YEAR) != newDate.get(Calendar.YEAR)) {
                adapter.setSelectedDate(newDate);
            }

            // Pages are never detached in destroyItem, so a reused view may already be attached
            // and must not be added twice.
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
            // Unlike the month pager, nothing is redated here: the listener gets whatever date
            // instantiateItem or setSelectDate last gave this page.
            if (currentPosition != position) {
                currentPosition = position;
                RecyclerView page = getRecyclerAt(position);
                WeekAdapter adapter = (WeekAdapter) page.getAdapter();

                if (onSelectListener != null) {
                    onSelectListener.onDateSelected(adapter.getSelectedDate());
                }
            }
        }
    }

    private RecyclerView getPageAt(int position) {
        final int OFFSET = 1000;
        // Same modulo mapping as the month pages: position 999 gives -1 % 3 = -1, fixed up to
        // index 2.
        int index = (position - OFFSET) % weekPages.size();
        if (index < 0) {
            index = (index + weekPages.size()) % weekPages.size();
        }

        return weekPages.get(index);
    }

    private void initPages() {
        for (int i = 0; i < 3; i++) {
            final RecyclerView recyclerView = new RecyclerView(getContext());
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 7 /*span count*/));
            recyclerView.setAdapter(new WeekAdapter(getContext()));
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            weekPages.add(recyclerView);
        }

        WeekPagerAdapter adapter = new WeekPagerAdapter();
        viewPager.setAdapter(adapter);
        // Starts on the current week; this runs from onFinishInflate once viewPager is found.
        viewPager.setCurrentItem(1000);
        viewPager.setOffscreenPageLimit(1);
    }

    public WeekLayout(Context context) {
        this(context, null);
    }

    public WeekLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.inflate(context, R.layout.market_schedule_caldendar_week_layout, this);
    }

    public void refresh() {
        int currentItem = viewPager.getCurrentItem();
        WeekPagerAdapter adapter = (WeekPagerAdapter) viewPager.getAdapter();
        // Rebinds only the visible week; the neighbouring pages refresh when the pager reaches
        // them.
        adapter.getRecyclerAt(currentItem).getAdapter().notifyDataSetChanged();
    }

    public void next() {
        int currentItem = viewPager.getCurrentItem();
        viewPager.setCurrentItem(currentItem + 1);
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
        for (RecyclerView recyclerView : weekPages) {
            WeekAdapter adapter = (WeekAdapter) recyclerView.getAdapter();
            adapter.setOnDateSelectedListener(l);
        }
    }

    public void setSelectDate(Calendar newDate) {
        final int OFFSET = 1000;

        // Positive when newDate is later: a date just past the next Sunday gives 1, so page 1001.
        // The jump has no animation, and the exact date is then set on that page.
        int weekOffset = CalendarUtil.weeksBetween(newDate, Calendar.getInstance());
        int newPageIndex = OFFSET + weekOffset;
        if (newPageIndex != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(newPageIndex, false);
        }

        RecyclerView page = getPageAt(newPageIndex);
        WeekAdapter adapter = (WeekAdapter) page.getAdapter();
        adapter.setSelectedDate(newDate);
    }
}
