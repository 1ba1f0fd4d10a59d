/*
 * Adds paged loading on top of SectionedAdapter. Items fill the content section, there are no
 * headers by default, and a single footer row hosts a LoadMoreFooter. When the footer is bound or
 * clicked while more data is flagged and no load is running, the adapter marks itself as loading,
 * shows the spinner and calls LoadMoreListener.onLoadMore. The caller then supplies the new list
 * through setItems and calls setHasMore, which resets the loading flag and the footer. setHasMore
 * does nothing until the footer holder has been created. ItemCountListener receives the content
 * count after every list replacement.
 */
package cn.norvavio.work.appmarket.common.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadMoreAdapter<T> extends SectionedAdapter {
    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface ItemCountListener {
        void onCountChanged(int totalItemCount);
    }

    /**
     * Created in createFooterHolder and null until RecyclerView first asks for the footer view;
     * both setHasMore and loadMoreIfNeeded do nothing while it is null.
     */
    private LoadMoreFooter footer;
    private ArrayList<T> items = new ArrayList<T>();
    private final Object lock = new Object();
    private boolean hasMore = false;
    /**
     * Set when a load starts and cleared only by setHasMore(true), so repeated footer binds during
     * one load do not request the page again.
     */
    private boolean loading = false;
    private LoadMoreListener loadMoreListener;
    private ItemCountListener itemCountListener;

    public class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ClickableViewHolder(final View itemView) {
            super(itemView);
        }

        protected void onItemClick(final View view, final int position) {
        }

        @Override
        public final void onClick(final View view) {
            // getAdapterPosition returns -1 (NO_POSITION) while the holder is being removed or the
            // data has changed since the last layout, so such clicks are dropped.
            int position = getAdapterPosition();
            if (position == -1) {
                return;
            }
            onItemClick(view, position);
        }
    }

    protected int headerCount() {
        return 0;
    }

    protected RecyclerView.ViewHolder createHeaderHolder(final ViewGroup parent, final int viewType) {
        return null;
    }

    protected void bindHeader(final RecyclerView.ViewHolder holder, final int position) {
    }

    protected int footerCount() {
        return 1;
    }

    /**
     * Each new footer holder replaces the tracked footer, and setHasMore(false) makes it start
     * hidden.
     */
    protected RecyclerView.ViewHolder createFooterHolder(final ViewGroup parent, final int viewType) {
        footer = new LoadMoreFooter(parent);
        setHasMore(false);
        return new ClickableViewHolder(footer.getFootView());
    }

    public T getItem(final int position) {
        return items.get(position);
    }

    protected void bindFooter(final RecyclerView.ViewHolder holder, final int position) {
        // The footer is bound only when the list has scrolled to its end, and that is what
        // triggers the next page.
        loadMoreIfNeeded();
    }

    @Override
    public int contentCount() {
        return items.size();
    }

    private synchronized void loadMoreIfNeeded() {
        // Example: with hasMore true and loading false, loading becomes true and the listener
        // runs; a second bind before setHasMore(true) does nothing.
        if (footer != null && hasMore && !loading) {
            loading = true;
            // Without a listener, loading is still set to true, so no later bind retries until
            // setHasMore(true) resets it.
            if (loadMoreListener != null) {
                footer.setState(LoadMoreFooter.FootState.STATE_LOADING);
                loadMoreListener.onLoadMore();
            }
        }
    }

    private void notifyCountChanged() {
        notifyDataSetChanged();
        if (itemCountListener != null) {
            itemCountListener.onCountChanged(contentCount());
        }
    }

    public int indexOfItem(final T item) {
        return items.indexOf(item);
    }

    public void setItemCountListener(final ItemCountListener itemCountListener) {
        this.itemCountListener = itemCountListener;
    }

    public void setItems(final List<T> itemsCollection) {
        synchronized (lock) {
            items.clear();
            // The elements are copied into the adapter's own list, so later changes to the
            // caller's collection are not seen; a null argument throws from addAll after the list
            // has already been cleared.
            items.addAll(itemsCollection);
            notifyCountChanged();
        }
    }

    public void setHasMore(boolean hasMore) {
        if(footer == null) {
            return;
        }
        this.hasMore = hasMore;
        if (!this.hasMore) {
            footer.hide();
            footer.setOnClickListener(null);
        } else {
            // Reopening the gate lets the next footer bind request another page.
            loading = false;
            footer.show();
            // STATE_NOMORE hides the spinner and shows the text view, so the footer waits for a
            // scroll or a tap.
            footer.setState(LoadMoreFooter.FootState.STATE_NOMORE);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps during a load are ignored; any other tap goes through the same gate as
                    // scrolling to the end.
                    if (footer.getState() != LoadMoreFooter.FootState.STATE_LOADING) {
                        loadMoreIfNeeded();
                    }
                }
            });
        }
    }
}
