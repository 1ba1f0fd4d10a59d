/*
 * Turns RecyclerView scroll events into pull-to-refresh and load-more callbacks. onScrolled
 * records whether the latest drag moved toward the end of the list. When scrolling stops,
 * onScrollStateChanged reads that direction together with the fully visible positions. Settling
 * with the last item fully visible after a downward drag shows the footer and calls onLoadMore.
 * Settling with item 0 fully visible after any other drag shows the header and calls onRefresh.
 * The refreshing and loadingMore flags allow one callback per cycle, until finishRefresh,
 * hideLoadMore or setRefreshing clears them.
 */
package cn.norvavio.work.base.widget.adapter.refresh;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;

public abstract class PullRefreshListener extends RecyclerView.OnScrollListener {
    private boolean slidingToLast = false;
    private volatile boolean refreshing = false;
    private volatile boolean loadingMore = false;
    private boolean disabled = false;
    private View refreshView;
    private View loadMoreView;
    private int threshold;

    public PullRefreshListener(View ortRefreshView, View ortLoadMoreView) {
        this.refreshView = ortRefreshView;
        this.loadMoreView = ortLoadMoreView;
        // With threshold 1 the last item must be fully visible: for 20 items, lastTotalVisibleItem
        // must equal 19.
        this.threshold = 1;
        // Both views start hidden, so they appear only once a trigger fires.
        if(refreshView != null){
            refreshView.setVisibility(View.GONE);
        }
        if(loadMoreView != null){
            loadMoreView.setVisibility(View.GONE);
        }

    }
    /**
     * The footer is shown on every trigger, but onLoadMore runs only when loadingMore goes from
     * false to true; without a footer view nothing happens, including the callback.
     */
    private void showLoadMore(int firstVisibleItem,int lastVisibleItem){
        if(loadMoreView != null)
        {
            loadMoreView.setVisibility(View.VISIBLE);
            if(!loadingMore) {
                loadingMore = true;
                onLoadMore(firstVisibleItem,lastVisibleItem);
            }
        }
    }
    /**
     * Same gating as showLoadMore: the header is made visible each time, onRefresh runs only on
     * the first trigger until finishRefresh, and a null header suppresses the callback.
     */
    private void showRefresh(int firstVisibleItem,int lastVisibleItem){
       if(refreshView != null)
       {
           LogHelper.logDebug(FliedDef.USER_CHAT_LIST,"refresh :"+refreshing);
           refreshView.setVisibility(View.VISIBLE);
           if(!refreshing)
           {
               refreshing = true;
               onRefresh(firstVisibleItem,lastVisibleItem);
           }
       }
    }
    /**
     * Clearing the flag lets the next idle stop at the top call onRefresh again.
     */
    public void finishRefresh(){
        refreshing = false;
        if(refreshView != null){
            LogHelper.logDebug(FliedDef.USER_CHAT_LIST,"setRefreshFinish:"+refreshing);
            refreshView.setVisibility(View.GONE);
        }
    }
    /**
     * Called once per refresh cycle with the first and last partly visible positions at the moment
     * scrolling stopped; finishRefresh must be called afterwards to allow another refresh.
     */
    public abstract void onRefresh(int firstVisibleItem,int lastVisibleItem);
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if(!disabled) {
            // The layout manager must be a LinearLayoutManager or a subclass of it, otherwise this
            // cast throws ClassCastException.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            int lastTotalVisibleItem;
            int firstTotalVisibleItem;
            int firstVisibleItem;
            int lastVisibleItem;
            // Positions are checked only when scrolling comes to rest, so intermediate frames of a
            // fling never trigger callbacks.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                lastTotalVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                firstTotalVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int totalItemCount = linearLayoutManager.getItemCount(); 
                LogHelper.logDebug(FliedDef.USER_CHAT_LIST,"+++lastTotalVisibleItem:"+lastTotalVisibleItem+" | fisrtTotalVisibleItem:"+firstTotalVisibleItem+" | lastVisibleItem:"+lastVisibleItem+" | firstVisibleItem:"+firstVisibleItem+" totalItemCount:"+totalItemCount+"| isSlidingToLast:"+slidingToLast);
                // Example: 20 items, last fully visible index 19, last drag downward gives 19 ==
                // 20 - 1, so load-more fires.
                if (lastTotalVisibleItem == (totalItemCount - threshold) && slidingToLast) {
                    LogHelper.logDebug(FliedDef.USER_CHAT_LIST,"onLoadMore VISIBLE");
                    LogHelper.logDebug(FliedDef.USER_CHAT_LIST,"lastTotalVisibleItem:"+lastTotalVisibleItem+" | fisrtTotalVisibleItem:"+firstTotalVisibleItem+" | lastVisibleItem:"+lastVisibleItem+" | firstVisibleItem:"+firstVisibleItem);
                    showLoadMore(firstVisibleItem,lastVisibleItem);
                } else {
                    LogHelper.logDebug(FliedDef.USER_CHAT_LIST,"onLoadMore GONE");
                }
                // This check is independent of the load-more one, but since it needs slidingToLast
                // false, one idle stop triggers at most one of the two.
                if (!slidingToLast && firstTotalVisibleItem == 0) {
                    LogHelper.logDebug(FliedDef.USER_CHAT_LIST,"onPull VISIBLE");
                    LogHelper.logDebug(FliedDef.USER_CHAT_LIST,"lastTotalVisibleItem:"+lastTotalVisibleItem+" | fisrtTotalVisibleItem:"+firstTotalVisibleItem+" | lastVisibleItem:"+lastVisibleItem+" | firstVisibleItem:"+firstVisibleItem);
                    showRefresh(firstVisibleItem,lastVisibleItem);
                } else {
                    LogHelper.logDebug(FliedDef.USER_CHAT_LIST,"onPull GONE");
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Any dy of zero or less, including a purely horizontal scroll, counts as not moving
        // toward the end; the last onScrolled before idle decides the direction.
        if (dy > 0) {
            slidingToLast = true;
        } else {
            slidingToLast = false;
        }
    }


     /**
      * Passing true resets the load-more state and hides its footer, and false ends a refresh;
      * neither value starts a refresh.
      */
     public void setRefreshing(boolean refreshing){
        if(refreshing){
            hideLoadMore();
        }
        else{
            finishRefresh();
        }
     }

     /**
      * Resetting loadingMore lets the next idle stop at the bottom call onLoadMore again.
      */
     public void hideLoadMore(){
         loadingMore = false;
         if(loadMoreView != null){
             loadMoreView.setVisibility(View.GONE);
         }
     }
    /**
     * Called once per load cycle with the partly visible range at idle; hideLoadMore or
     * setRefreshing(true) must follow before another load can start.
     */
    public abstract void onLoadMore(int firstVisibleItem, int lastVisibleItem);
}
