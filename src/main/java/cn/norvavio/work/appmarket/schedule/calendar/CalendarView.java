/*
 * Calendar combining a month grid, a one-week strip and a bottom panel, where the panel's top
 * margin holds the collapse state. A margin of rowHeight is week mode with the strip visible; six
 * rows is month mode. onInterceptTouchEvent claims vertical drags, onTouchEvent moves the panel
 * while scrolling the grid in step, and on release an animation settles on one of the two states.
 * A date picked in the active layout is copied to the other and passed to the outside listener.
 * Week strip visibility is the mode flag read by isWeekMode.
 */
package cn.norvavio.work.appmarket.schedule.calendar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import cn.norvavio.work.appmarket.R;

import java.util.Calendar;

public class CalendarView extends FrameLayout {
    public static final String TAG = CalendarView.class.getSimpleName();

    /**
     * Static, so every CalendarView shares the value last computed in initViews: one day cell's
     * height plus its bottom divider.
     */
    private static int rowHeight = 0;
    /**
     * Release distance in pixels that separates a long drag from a short one when the gesture
     * ends.
     */
    private static int scrollThreshold = 50;

    /**
     * True while the settle animation runs; isTouchBlocked reads it so new drags wait until the
     * panel has landed.
     */
    private boolean animating = false;

    private MonthLayout monthLayout;
    private WeekLayout weekLayout;
    private BottomLayout bottomLayout;
    private Calendar selectedDate = Calendar.getInstance();

    private int downY;

    private OnDateSelectedListener onSelectListener;

    /**
     * Keeps the panel margin within [rowHeight, six rows]. A move that would pass a bound stops at
     * that bound, or does nothing if already there. With rowHeight 100, margin 130 and dy -50, the
     * new value 80 is clamped to 100 and the week strip is shown.
     */
    private void moveBottomLayout(int dy) {
        if (dy != 0) {
            MarginLayoutParams params = (MarginLayoutParams) bottomLayout.getLayoutParams();
            int newTopMargin = params.topMargin + dy;
            if (newTopMargin <= rowHeight) {
                if (params.topMargin <= rowHeight) {
                    return;
                } else {
                    newTopMargin = rowHeight;
                    setWeekViewVisible(true);
                }
            }

            if (newTopMargin >= getBottomLayoutMaxBottomMarginTop()) {
                if (params.topMargin >= getBottomLayoutMaxBottomMarginTop()) {
                    return;
                } else {
                    newTopMargin = getBottomLayoutMaxBottomMarginTop();
                }
            }

            // Leaving the collapsed position downward switches to month mode by hiding the week
            // strip.
            if (dy > 0 && params.topMargin == rowHeight) {
                setWeekViewVisible(false);
            }

            params.setMargins(0, newTopMargin, 0, 0);
            bottomLayout.setLayoutParams(params);
        }
    }

    /**
     * Starts in week mode: the grid is scrolled so the selected week's row is at the top, the
     * panel sits one row down and the week strip is shown.
     */
    private void initViews() {
        rowHeight = (int) getContext().getResources().getDimension(R.dimen.market_schedule_day_height);
        rowHeight += (int) getContext().getResources().getDimension(R.dimen.market_schedule_calendar_divider_bottom);

        monthLayout = (MonthLayout) findViewById(R.id.month_layout);
        weekLayout = (WeekLayout) findViewById(R.id.week_layout);
        bottomLayout = (BottomLayout) findViewById(R.id.bottom_layout);

        monthLayout.setVisibility(View.VISIBLE);
        monthLayout.scrollBy(0, getMonthMaxScrollY());

        MarginLayoutParams params = (MarginLayoutParams) bottomLayout.getLayoutParams();
        params.setMargins(0, rowHeight, 0, 0);
        bottomLayout.setLayoutParams(params);

        setWeekViewVisible(true);

        monthLayout.setOnSelectListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar date) {
                // Each layout's listener acts only in its own mode, so when the other layout is
                // updated through setSelectDate, any callback it raises is ignored instead of
                // echoing back.
                if (!isWeekMode()) {
                    // 月份正在变化
                    selectedDate = date;
                    if (onSelectListener != null) {
                        onSelectListener.onDateSelected(date);
                    }
                    weekLayout.setSelectDate(date);
                }
            }
        });

        weekLayout.setOnSelectListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar date) {
                if (isWeekMode()) {
                    selectedDate = date;
                    if (onSelectListener != null) {
                        onSelectListener.onDateSelected(date);
                    }

                    monthLayout.setSelectDate(date);
                    // selectedDate has changed, so the grid is scrolled again to put the new
                    // date's week row on top.
                    monthLayout.scrollTo(0, getMonthMaxScrollY());
                }
            }
        });

    }

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The child views come from this layout; initViews looks them up from onFinishInflate.
        inflate(context, R.layout.market_schedule_calendar_layout, this);
    }

    /**
     * True when the panel's list has no children, or when its first child is adapter position 0
     * with a non-negative offset. A layout manager that is not a vertical LinearLayoutManager
     * always gives false.
     */
    private boolean isRecyclerAtTop() {
        boolean ret = false;
        RecyclerView recyclerView = (RecyclerView) bottomLayout.findViewById(R.id.note_remind_recycler_view);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if ((layoutManager instanceof LinearLayoutManager)
                && (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL)) {
            View topView = layoutManager.getChildAt(0);
            if (topView != null) {
                int firstItemPosition = recyclerView.getChildAdapterPosition(topView);
                int offset = topView.getTop() - recyclerView.getTop();
                if (firstItemPosition == 0 && offset >= 0) {
                    ret = true;
                }
            } else {
                ret = true;
            }
        }

        return ret;
    }

    private int getBottomLayoutMaxBottomMarginTop() {
        // Fully expanded height of the grid, six rows, which is the panel's largest top margin.
        return getCurrentWeekCount() * rowHeight;
    }

    private int getCurrentBottomMarginTop() {
        MarginLayoutParams params = (MarginLayoutParams) bottomLayout.getLayoutParams();
        return params.topMargin;
    }

    private int getCurrentWeekCount() {
        // The grid is always treated as six weeks tall, whatever the month.
        return 6;
    }

    private int getMinBottomMarginTop() {
        return rowHeight;
    }

    private int getMonthMaxScrollY() {
        // WEEK_OF_MONTH is 1-based, so with the date in week 3 and rowHeight 100 the grid scrolls
        // 200 px to bring that row to the top.
        return (getSelectWeekIndex() - 1) * rowHeight;
    }

    private int getSelectWeekIndex() {
        return selectedDate.get(Calendar.WEEK_OF_MONTH);
    }

    private boolean isTouchBlocked() {
        // Touches are ignored while the grid's smooth scroll or the panel animation is still
        // running.
        return (!monthLayout.isScrollFinished() || animating);
    }

    private void setWeekViewVisible(boolean visible) {
        if (visible) {
            weekLayout.setVisibility(View.VISIBLE);
        } else {
            weekLayout.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isWeekMode() {
        return weekLayout.getVisibility() == View.VISIBLE;
    }

    public void refresh() {
        monthLayout.refresh();
        weekLayout.refresh();
    }

    /**
     * Pages whichever layout is showing: weeks in week mode, months otherwise.
     */
    public void next() {
        if (isWeekMode()) {
            weekLayout.next();
        } else {
            monthLayout.next();
        }
    }

    public void previous() {
        if (isWeekMode()) {
            weekLayout.previous();
        } else {
            monthLayout.previous();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * lastX and lastY hold the previous intercepted event. lastMoveY is shared with onTouchEvent
     * as the base for drag deltas.
     */
    private int lastX = 0;
    private int lastY = 0;
    private int lastMoveY = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int y = (int) ev.getY();
        final int x = (int) ev.getX();
        boolean intercepte = false;
        // Compares the raw action, so pointer-indexed actions match no case and are never
        // intercepted.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE: {
                final int diffX = x - lastX;
                final int diffY = y - lastY;
                // In week mode a downward move is claimed only while the list is at its top, so
                // the list can still scroll. In month mode an upward move is claimed when it is
                // more than three times its sideways part: diffY -10 with diffX 3 passes (10 > 9),
                // which leaves horizontal swipes to the month pager.
                if (isWeekMode() && diffY > 0) {
                    if (isRecyclerAtTop()) {
                        intercepte = true;
                    }
                } else if (!isWeekMode() && diffY < 0
                        && Math.abs(diffY) > Math.abs(diffX) * 3) {
                    intercepte = true;
                }
                break;
            }
        }

        // Setting lastMoveY here means the first move reaching onTouchEvent measures from the
        // event that caused the interception.
        lastMoveY = y;
        lastX = (int) ev.getX();
        lastY = (int) ev.getY();
        return intercepte;
    }

    @Override 
    public boolean onTouchEvent(MotionEvent event) { 
        final int y = (int) event.getY();
        final int action = event.getAction();
        boolean handled = false;

        if (!isTouchBlocked()) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (isTouchBlocked()) {
                        handled = false;
                    } else {
                        handled = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // The step is split over five rows. For a 50 px step with the selection in
                    // week 3, moveY is 10: the bottom layout moves 50 and the grid scrolls 30.
                    // Steps under 5 px truncate to 0; lastMoveY then stays put so they add up
                    // over later events.
                    int moveY = (int) (((y - lastMoveY) * 1.0) / (getCurrentWeekCount() - 1));

                    if (moveY > 0) {
                        // week -> month
                        int scrollY = getSelectWeekIndex() * moveY;
                        int bottomMoveY = moveY * (getCurrentWeekCount() - 1);

                        // Never scrolls the grid below 0: with scrollY 20 and a step of 30 it
                        // scrolls back by exactly 20.
                        if (monthLayout.getScrollY() > 0) {
                            if (monthLayout.getScrollY() < scrollY) {
                                monthLayout.scrollBy(0, -monthLayout.getScrollY());
                            } else {
                                monthLayout.scrollBy(0, -scrollY);
                            }
                        }

                        moveBottomLayout(bottomMoveY);
                        handled = true;
                    } else if (moveY < 0) {
                        // month -> week
                        int scrollY = getSelectWeekIndex() * moveY;
                        int bottomMoveY = moveY * (getCurrentWeekCount() - 1);

                        // Mirror of the expand case, capped at getMonthMaxScrollY: with a maximum
                        // of 200, current 190 and a step of 30, it scrolls by only 10.
                        if (monthLayout.getScrollY() < getMonthMaxScrollY()) {
                            if (getMonthMaxScrollY() - monthLayout.getScrollY() < -scrollY) {
                                monthLayout.scrollBy(0, getMonthMaxScrollY() - monthLayout.getScrollY());
                            } else {
                                monthLayout.scrollBy(0, -scrollY);
                            }
                        }
                        moveBottomLayout(bottomMoveY);
                        handled = true;
                    } else {
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Total drag since ACTION_DOWN, where downY was recorded during interception.
                    int dy = y - downY;
                    int startY = 0;
                    int bottomDy = 0;
                    MarginLayoutParams params = (MarginLayoutParams) bottomLayout.getLayoutParams();

                    // Already fully open after a downward drag, or fully closed after an upward
                    // one: the grid scroll snaps to the matching end with no animation.
                    if (dy > 0 && getCurrentBottomMarginTop() == getBottomLayoutMaxBottomMarginTop()) {
                        monthLayout.scrollTo(0, 0);
                        return handled;
                    } else if (dy < 0 && getCurrentBottomMarginTop() == getMinBottomMarginTop()) {
                        monthLayout.scrollTo(0, getMonthMaxScrollY());
                        return handled;
                    }

                    // long drag down or short drag up settles in month mode, otherwise in week mode
                    if (dy > scrollThreshold || (dy < 0 && dy > -scrollThreshold)) {
                        // startY and bottomDy are deltas from the current grid scroll and panel
                        // margin to the target state.
                        startY = 0 - monthLayout.getScrollY();
                        bottomDy = getBottomLayoutMaxBottomMarginTop() - params.topMargin;
                    } else {
                        startY = getMonthMaxScrollY() - monthLayout.getScrollY();
                        bottomDy = rowHeight - params.topMargin;
                    }

                    monthLayout.smoothScrollBy(startY);

                    // Animates the panel margin over 300 ms. Frames that land on rowHeight show
                    // the week strip 50 ms later and any other value hides it, so week mode
                    // returns only once the panel is fully collapsed.
                    ValueAnimator animator = ValueAnimator.ofInt(params.topMargin, params.topMargin + bottomDy);
                    animator.setDuration(300);
                    animator.setInterpolator(new SettleInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (Integer) animation.getAnimatedValue();

                            MarginLayoutParams params = (MarginLayoutParams) bottomLayout.getLayoutParams();
                            params.setMargins(0, value, 0, 0);
                            bottomLayout.setLayoutParams(params);

                            if (value == rowHeight) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setWeekViewVisible(true);
                                    }
                                }, 50);

                            } else {
                                weekLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            animating = true;
                        }
                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animating = false;
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) {}
                    });
                    animator.start();

                    handled = true;
                    break;
                }
                default:
                    handled = true;
                    break;
            }
            // Reached only after a handled event; the early returns above leave lastMoveY
            // unchanged.
            lastMoveY = y;
        }

        return handled;
    }

    /**
     * Easing curve for the panel settle, with v scaled to [0, 8]. Below 1 it is v - (1 - e^-v),
     * and at 1 this gives 0.36787945, the constant the second branch starts from, so the two
     * pieces join. Past that it rises toward 1 as an exponential decay.
     */
    static class SettleInterpolator implements  Interpolator {
        private static float curve(float v) {
            v = v * 8;
            return v < 1.0f ? v - (1.0f - (float)Math.exp(0 - v)) : (0.36787945f + (1.0f - 0.36787945f)
                    * (1.0f - (float)Math.exp(1.0f - v)));
        }

        /**
         * scale makes scale * curve(1) equal 1. offset then absorbs the float rounding left over,
         * so the input 1 maps to exactly 1.
         */
        private static final float scale = 1.0f / curve(1.0f);
        private static final float offset = 1.0f - scale * curve(1.0f);

        @Override
        public float getInterpolation(float v) {
            final float r = scale * curve(v);
            // curve(0) is 0, so an input of 0 returns exactly 0 with no offset added.
            return (r > 0.0f) ? r + offset : r;
        }
    };

    /**
     * Receives each date picked in whichever layout is active, after the other layout has been
     * synced.
     */
    public void setOnSelectListener(OnDateSelectedListener l) {
        onSelectListener = l;
    }
}
