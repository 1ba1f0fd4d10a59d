/*
 * SwipeRefreshLayout that adds load-more for a ListView inside it. setListView installs a scroll
 * listener, and when scrolling settles with loading enabled, the last item visible and the latest
 * drag moving upward, it calls the load-more listener. dispatchTouchEvent records the vertical
 * drag distance before passing each event on, which is how the bottom check knows the gesture's
 * direction. Loading starts disabled until setLoadEnable(true).
 */
package cn.norvavio.cloud.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeRefreshLoadLayout extends SwipeRefreshLayout {

    private ListView listView;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadEnabled;

    private float currentY;
    private float downY;
    private float deltaY;

    public SwipeRefreshLoadLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Installing this replaces any scroll listener already set on the ListView.
     */
    private void attachScrollListener() {
        if (listView != null) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {

                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Checked only when scrolling comes to rest, so load-more fires at most once
                    // per settle, not on every scroll step.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (isAtListBottom()) {
                            if (loadMoreListener != null) {
                                loadMoreListener.onLoadMore();
                            }
                        }
                    }
                }
            });
        }
    }

    private boolean isAtListBottom() {
        // A negative deltaY means the finger moved up. Example: down at y 800, last move at y 500
        // gives -300; the last item must also be visible. Needs both a list and an adapter to be
        // set.
        return loadEnabled && deltaY < 0
                && listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // deltaY keeps the value from the last move of the gesture and is not reset on release, so
        // the scroll listener still sees it after the finger lifts.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                currentY = ev.getY();
                deltaY = currentY - downY;
                break;
            default:
                break;
        }

        // Always passed to the parent afterwards, so the pull-to-refresh gesture works as usual.
        return super.dispatchTouchEvent(ev);
    }

    public void setListView(ListView listView) {
        // Stored before attaching because the scroll listener reads this field; a null list
        // installs nothing.
        this.listView = listView;
        attachScrollListener();
    }

    public void setLoadEnable(boolean enable) {
        loadEnabled = enable;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
