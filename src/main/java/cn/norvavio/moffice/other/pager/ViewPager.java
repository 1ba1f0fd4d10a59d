package cn.norvavio.moffice.other.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The office's horizontal pager: pages come from a PagerAdapterBase, one page wide each, and are
 * dragged, flung or selected; the pages next to the current one are kept, the others destroyed.
 * Subclasses may change how a smooth scroll runs (smoothScrollTo) and which children keep a drag
 * (canScrollChild).
 */
public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private static final Interpolator QUINTIC = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    protected PagerAdapterBase adapter;
    protected int curItem;
    protected int pageMargin;
    protected Scroller scroller;

    private final SparseArray<Object> pages = new SparseArray<Object>();
    private OnPageChangeListener listener;
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean beingDragged;
    private boolean unableToDrag;
    private float lastMotionX;
    private float initialMotionX;
    private float initialMotionY;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minimumVelocity;
    private int maximumVelocity;
    private int flingDistance;

    public ViewPager(Context context) {
        super(context);
        init(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        scroller = new Scroller(context, QUINTIC);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        minimumVelocity = (int) (400 * context.getResources().getDisplayMetrics().density);
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        flingDistance = (int) (25 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapterBase adapter) {
        if (this.adapter != null) {
            for (int i = 0; i < pages.size(); i++) {
                this.adapter.destroyItem(this, pages.keyAt(i), pages.valueAt(i));
            }
            pages.clear();
        }
        this.adapter = adapter;
        curItem = 0;
        scrollTo(0, 0);
        populate();
        requestLayout();
    }

    public PagerAdapterBase getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public int getCurrentItem() {
        return curItem;
    }

    public void setPageMargin(int margin) {
        pageMargin = margin;
        requestLayout();
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, 0);
    }

    public void selectPage(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll, int velocity) {
        if (getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, getCount() - 1));
        boolean changed = item != curItem;
        curItem = item;
        populate();
        if (changed && listener != null) {
            listener.onPageSelected(item);
        }
        int destX = item * (getClientWidth() + pageMargin);
        if (smoothScroll) {
            smoothScrollTo(destX, 0, velocity);
        } else {
            completeScroll(false);
            scrollTo(destX, 0);
            pageScrolled(destX);
        }
    }

    /**
     * Keeps the current page and its neighbours instantiated, in that order, and the rest
     * destroyed.
     */
    protected void populate() {
        if (adapter == null) {
            return;
        }
        int first = Math.max(0, curItem - 1);
        int last = Math.min(getCount() - 1, curItem + 1);
        adapter.startUpdate(this);
        for (int i = pages.size() - 1; i >= 0; i--) {
            int position = pages.keyAt(i);
            if (position < first || position > last) {
                adapter.destroyItem(this, position, pages.valueAt(i));
                pages.removeAt(i);
            }
        }
        for (int position = first; position <= last; position++) {
            if (pages.get(position) == null) {
                pages.put(position, adapter.instantiateItem(this, position));
            }
        }
        if (pages.get(curItem) != null) {
            adapter.setPrimaryItem(this, curItem, pages.get(curItem));
        }
        adapter.finishUpdate(this);
    }

    private int positionOf(View child) {
        for (int i = 0; i < pages.size(); i++) {
            if (adapter.isViewFromObject(child, pages.valueAt(i))) {
                return pages.keyAt(i);
            }
        }
        return -1;
    }

    protected int getClientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = MeasureSpec.makeMeasureSpec(getClientWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            completeScroll(false);
            scrollTo(curItem * (getClientWidth() + pageMargin), 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = getClientWidth() + pageMargin;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (position >= 0) {
                int left = getPaddingLeft() + position * pageWidth;
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            }
        }
    }

    protected void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    protected void setScrollingCacheEnabled(boolean enabled) {
        setChildrenDrawingCacheEnabled(enabled);
    }

    protected float distanceInfluenceForSnapDuration(float f) {
        f -= 0.5f;
        f *= 0.3f * Math.PI / 2.0f;
        return (float) Math.sin(f);
    }

    protected void invalidateScroll() {
        postInvalidateOnAnimation();
    }

    /**
     * Scrolls to x, y in a time that follows the distance, or the fling's velocity when one is
     * given.
     */
    protected void smoothScrollTo(int x, int y, int velocity) {
        int dx = x - getScrollX();
        int dy = y - getScrollY();
        if (dx == 0 && dy == 0) {
            completeScroll(false);
            populate();
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        setScrollingCacheEnabled(true);
        setScrollState(SCROLL_STATE_SETTLING);
        int width = Math.max(1, getClientWidth());
        int halfWidth = width / 2;
        float distance = halfWidth + halfWidth * distanceInfluenceForSnapDuration(Math.min(1f, 1.0f * Math.abs(dx) / width));
        int duration;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
            duration = (int) ((float) Math.abs(dx) / (width + pageMargin) * 600);
        }
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, Math.min(duration, 600));
        invalidateScroll();
    }

    protected void completeScroll(boolean postEvents) {
        if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollingCacheEnabled(false);
            scroller.abortAnimation();
            scrollTo(scroller.getFinalX(), scroller.getFinalY());
            pageScrolled(getScrollX());
        }
        setScrollState(SCROLL_STATE_IDLE);
    }

    @Override
    public void computeScroll() {
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            pageScrolled(scroller.getCurrX());
            invalidateScroll();
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            completeScroll(true);
        }
    }

    private void pageScrolled(int x) {
        int pageWidth = getClientWidth() + pageMargin;
        if (listener != null && pageWidth > 0) {
            int position = x / pageWidth;
            int offsetPixels = x - position * pageWidth;
            listener.onPageScrolled(position, (float) offsetPixels / pageWidth, offsetPixels);
        }
    }

    /**
     * True when a child under x, y (or the view itself when checkV) can scroll by dx, so the
     * drag belongs to it.
     */
    protected boolean canScrollChild(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScrollChild(child, true, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        return checkV && v.canScrollHorizontally(-dx);
    }

    private boolean startDragIfMoved(MotionEvent ev) {
        float x = ev.getX();
        float dx = x - lastMotionX;
        float xDiff = Math.abs(x - initialMotionX);
        float yDiff = Math.abs(ev.getY() - initialMotionY);
        if (dx != 0 && canScrollChild(this, false, (int) dx, (int) x, (int) ev.getY())) {
            unableToDrag = true;
            return false;
        }
        if (xDiff > touchSlop && xDiff * 0.5f > yDiff) {
            beingDragged = true;
            requestParentDisallowInterceptTouchEvent();
            setScrollState(SCROLL_STATE_DRAGGING);
            lastMotionX = x;
            setScrollingCacheEnabled(true);
        } else if (yDiff > touchSlop) {
            unableToDrag = true;
        }
        return beingDragged;
    }

    private void requestParentDisallowInterceptTouchEvent() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            unableToDrag = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            lastMotionX = initialMotionX = ev.getX();
            initialMotionY = ev.getY();
            unableToDrag = false;
            if (scrollState == SCROLL_STATE_SETTLING) {
                scroller.abortAnimation();
                beingDragged = true;
                setScrollState(SCROLL_STATE_DRAGGING);
            } else {
                completeScroll(false);
                beingDragged = false;
            }
        } else if (action == MotionEvent.ACTION_MOVE && !beingDragged && !unableToDrag) {
            startDragIfMoved(ev);
        }
        trackVelocity(ev);
        return beingDragged;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                lastMotionX = initialMotionX = ev.getX();
                initialMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && !startDragIfMoved(ev)) {
                    break;
                }
                float x = ev.getX();
                int pageWidth = getClientWidth() + pageMargin;
                float scrollX = getScrollX() + lastMotionX - x;
                scrollX = Math.max(0, Math.min(scrollX, (getCount() - 1) * pageWidth));
                lastMotionX = x;
                scrollTo((int) scrollX, getScrollY());
                pageScrolled((int) scrollX);
                break;
            case MotionEvent.ACTION_UP:
                if (beingDragged) {
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();
                    int width = Math.max(1, getClientWidth() + pageMargin);
                    int currentPage = getScrollX() / width;
                    float pageOffset = (float) (getScrollX() - currentPage * width) / width;
                    int totalDelta = (int) (ev.getX() - initialMotionX);
                    int target;
                    if (Math.abs(totalDelta) > flingDistance && Math.abs(velocity) > minimumVelocity) {
                        target = velocity > 0 ? currentPage : currentPage + 1;
                    } else {
                        target = (int) (currentPage + pageOffset + 0.5f);
                    }
                    setCurrentItemInternal(target, true, velocity);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    setCurrentItemInternal(curItem, true, 0);
                }
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void endDrag() {
        beingDragged = false;
        unableToDrag = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
