/*
 * A ListView that asks a listener to load more rows when scrolling comes to rest at the header
 * (start) or at the last row (end). triggerRefresh sets the state to REFRESHING and calls the
 * listener, and the caller must call onLoadComplete to return to RESET, which also decides whether
 * that end may refresh again. Scroll events fan out from one internal listener to every listener
 * added with addOnScrollListener, with the refresh trigger first. Once start loading is exhausted,
 * dragging down at the top stretches the header's top padding and releases it on finger up.
 */
package cn.norvavio.work.echat.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.norvavio.work.echat.R;

import java.util.ArrayList;
import java.util.List;

public class AutoRefreshListView extends ListView{

    public enum State{
        REFRESHING, RESET
    }

    public enum Mode{
        START, END, BOTH;
    }

    public interface OnRefreshListener{

        void onStartRefresh();

        void onEndRefresh();
    }

    /**
     * Every listener here, the internal refresh trigger included, is called from the single
     * listener that init installs on the base class.
     */
    private List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();

    /**
     * While REFRESHING, the idle-scroll trigger does nothing, so no second load starts until
     * onLoadComplete resets the state.
     */
    private State refreshState = State.RESET;
    /**
     * Sets which ends may refresh: START allows only the top, END only the bottom, and BOTH allows
     * either.
     */
    private Mode mode = Mode.START;
    /**
     * Records which end the current or last refresh served, so onLoadComplete knows which
     * refreshable flag to update.
     */
    private Mode refreshMode = Mode.START;
    /**
     * Cleared when a start load brings no new rows; while it is false, the top pull-stretch effect
     * is enabled instead.
     */
    private boolean startRefreshable = true;
    private boolean endRefreshable = true;
    private boolean measuring = true;

    private ViewGroup headerView;

    /**
     * State of the pull-stretch gesture. pullStartY is the touch Y at which stretching began.
     */
    private boolean pulling = false;
    private int pullStartY = 0;

    private int firstChildTop;

    private OnRefreshListener refreshListener;

    public AutoRefreshListView(Context context){
        super(context);
        init(context);
    }

    public AutoRefreshListView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public AutoRefreshListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    private void initScrollStateListener(){
        addOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == SCROLL_STATE_IDLE && refreshState == State.RESET){
                    // Example: with 1 header and 20 items, count is 21. A first visible position
                    // of 0 is below 1 and 21 is above 1, so a start refresh fires. The start check
                    // comes first, so a short list showing both ends refreshes at the start.
                    boolean startTrigger = getFirstVisiblePosition() < getHeaderViewsCount() && getCount() > getHeaderViewsCount();
                    boolean endTrigger = getLastVisiblePosition() >= getCount()-1;
                    if(startTrigger){
                        triggerRefresh(true);
                    }
                    else if(endTrigger){
                        triggerRefresh(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void updateRefreshFlags(int loadedItemCount, int itemCountBeforeRefresh){
        if(refreshMode == Mode.START){
            // Example with 1 header, no footer and 30 loaded: if count is 31, the list holds only
            // the loaded rows, and start stays refreshable only if 30 differs from
            // itemCountBeforeRefresh. Otherwise any non-empty load keeps it refreshable.
            if(getCount() == getHeaderViewsCount() + loadedItemCount + getFooterViewsCount()){
                startRefreshable = (loadedItemCount != itemCountBeforeRefresh);
            }
            else{
                startRefreshable = loadedItemCount > 0;
            }

        }
        else{
            endRefreshable = loadedItemCount > 0;
        }
        updateHeaderVisibility();
    }

    /**
     * The header is added before any scroll listener. super.setOnScrollListener is called directly
     * because this class's own override always throws.
     */
    private void init(Context context){
        inflateHeader(context);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for(OnScrollListener scrollListener : scrollListeners){
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for(OnScrollListener scrollListener : scrollListeners){
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });

        initScrollStateListener();


        refreshState = State.RESET;

    }

    private void triggerRefresh(boolean isStart){
        if(refreshListener != null){
            // Child index here counts on-screen views, so this is the first visible non-header row
            // if one is laid out.
            View first = getChildAt(getHeaderViewsCount());
            if(first != null){
                firstChildTop = first.getTop();
            }

            // If a start request cannot go ahead, the else branch can still fire an end refresh,
            // provided end loading is allowed and mode is not START.
            if(isStart && startRefreshable && mode != Mode.END){
                refreshMode = Mode.START;
                refreshState = State.REFRESHING;
                refreshListener.onStartRefresh();
            }
            else if(endRefreshable && mode != Mode.START){
                refreshMode = Mode.END;
                refreshState = State.REFRESHING;
                refreshListener.onEndRefresh();
            }

            updateHeaderVisibility();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        boolean result;
        // An ArrayIndexOutOfBoundsException raised while handling the touch is printed, and the
        // event is reported as not handled.
        try{
            result = handleTouch(ev);
        }
        catch (ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private boolean handleTouch(MotionEvent ev){
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                checkPullStart(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                updatePull(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                resetHeaderPadding();
                break;
        }
        // The pull bookkeeping only adjusts padding, and the base ListView still handles every
        // event, so normal scrolling keeps working.
        return super.onTouchEvent(ev);
    }

    /**
     * In RESET, the header's first child is hidden for START and END, while BOTH leaves it
     * unchanged. In REFRESHING it is shown, because getRefreshView returns headerView for every
     * mode.
     */
    private void updateHeaderVisibility(){
        ViewGroup refreshView = getRefreshView();
        switch (refreshState){
            case RESET:
                switch (refreshMode){
                    case START:
                    case END:
                        headerView.getChildAt(0).setVisibility(View.GONE);
                        break;
                }
                break;
            case REFRESHING:
                refreshView.getChildAt(0).setVisibility(View.VISIBLE);
                break;
        }
    }

    private void inflateHeader(Context context){
        headerView = (ViewGroup)View.inflate(context, R.layout.echat_refresh_list_view, null);
        // The header is added with no data and cannot be selected, so it counts in
        // getHeaderViewsCount but never receives item clicks.
        addHeaderView(headerView, null, false);
    }

    private void checkPullStart(MotionEvent ev){
        //这个判断条件要加上滑动过去再滑回来，如果小于等于headerViewCount，表示listview的首位置会在headerView之上的，查看第一个可见的item确保是在顶部。
        int first = getFirstVisiblePosition();
        // Example with 1 header: a first visible position of 1 passes because 1 <= 1, and this
        // also covers a list scrolled away and back to the top.
        if(!startRefreshable && first <= getHeaderViewsCount()){
            if(!pulling){
                pulling = true;
                pullStartY = (int) ev.getY();
            }
        }
    }

    private void resetHeaderPadding(){
        if(pulling){
            headerView.setPadding(0, 0, 0, 0);
        }
        pulling = false;
    }

    private void updatePull(MotionEvent ev){
        // The start check also runs on each move, so a pull can begin mid-gesture once the list
        // reaches the top. The stretch is then measured from that point.
        checkPullStart(ev);
        if(pulling){
            // Example: a finger 80 px below pullStartY gives 40 px of top padding. Moving above
            // the start point clamps the padding to 0.
            int pullY = Math.max((int)(ev.getY() - pullStartY), 0);
            headerView.setPadding(0, pullY/2, 0, 0);

        }
    }

    private ViewGroup getRefreshView(){
        ViewGroup refreshView = null;
        switch (refreshMode){
            case START:
            case END:
            case BOTH:
                refreshView = headerView;
                break;
        }
        return refreshView;
    }

    public void addOnScrollListener(OnScrollListener scrollListener){
        scrollListeners.add(scrollListener);
    }

    /**
     * Sets the state and mode without calling the listener or updating the header, and it blocks
     * idle-scroll triggers until onLoadComplete.
     */
    public void beginRefresh(Mode refreshMode){
        refreshState = State.REFRESHING;
        this.refreshMode = refreshMode;
    }

    public State getRefreshState(){
        return refreshState;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        measuring = false;
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuring = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Must follow every refresh, because a list left in REFRESHING never triggers again.
     */
    public void onLoadComplete(int loadedItemCount, int itemCountBeforeRefresh, boolean hasMore){
        refreshState = State.RESET;
        updateRefreshFlags(loadedItemCount, itemCountBeforeRefresh);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener){
        // Always throws, so that replacing the fan-out listener cannot silently turn off the
        // refresh trigger.
        throw new UnsupportedOperationException("Use addOnScrollListener instead!");
    }
}
