/*
 * Decorates another RecyclerView adapter with an optional header row at position 0, an optional
 * footer row at the last position and, while the wrapped adapter has no items, an optional empty
 * row right after the header. Wrapped positions are shifted by getHeaderCount() in both
 * directions: binds subtract it, and an observer adds it to each change the wrapped adapter
 * reports. The three extra rows use reserved view types and EmptyHolder, so lifecycle callbacks
 * for them are not forwarded, and under a GridLayoutManager they span every column.
 */
package cn.norvavio.work.base.widget.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps another adapter and adds header, footer and empty views.
 *
 */
@SuppressWarnings("rawtypes")
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Reserved view types are three consecutive values from this base; a wrapped adapter returning
     * any of them would have its rows taken for header, footer or empty rows.
     */
    private static final int VIEW_TYPE_INCREASEMENT = 99930;
    private static final int VIEW_TYPE_HEADER = VIEW_TYPE_INCREASEMENT;
    private static final int VIEW_TYPE_FOOTER = VIEW_TYPE_INCREASEMENT + 1;
    private static final int VIEW_TYPE_EMPTY = VIEW_TYPE_INCREASEMENT + 2;

    private RecyclerView.Adapter wrappedAdapter;
    /**
     * Updated as a side effect of getItemCount, and only while an empty view is set.
     */
    private boolean emptyFooterShown = false;

    private View headerView = null;
    private View footerView = null;
    private View emptyView = null;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    public HeaderFooterAdapter(RecyclerView.Adapter adapter,
                               RecyclerView.LayoutManager layoutManager) {
        this.wrappedAdapter = adapter;
        // Each range callback adds the header offset; with a header, an insert at wrapped position
        // 2 is announced here as position 3.
        this.wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                HeaderFooterAdapter.this.notifyItemMoved(getHeaderCount() + fromPosition, getHeaderCount() + toPosition);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                HeaderFooterAdapter.this.notifyItemRangeChanged(getHeaderCount() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                HeaderFooterAdapter.this.notifyItemRangeInserted(getHeaderCount() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                HeaderFooterAdapter.this.notifyItemRangeRemoved(getHeaderCount() + positionStart, itemCount);
            }
        });
        this.layoutManager = layoutManager;
        // Only a grid gets a span lookup; other managers get full-width rows through the layout
        // params set in setFullWidth.
        if (layoutManager instanceof GridLayoutManager) {
            setupGridSpan(this, (GridLayoutManager) layoutManager);
        }
    }

    private void setupGridSpan(final RecyclerView.Adapter adapter,
                               final GridLayoutManager manager) {
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Types come from this adapter, not the wrapped one, so header, footer and empty
                // rows are recognised. These rows get all the spans; other rows get one span
                // each.
                int type = adapter.getItemViewType(position);
                if (type == VIEW_TYPE_HEADER || type == VIEW_TYPE_FOOTER
                        || type == VIEW_TYPE_EMPTY) {
                    return manager.getSpanCount();
                }
                return 1;
            }
        });

    }

    private void setFullWidth(View view, RecyclerView.LayoutManager manager) {
        if (view != null) {
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT; a height already set on the view is kept
            // instead.
            int height = -2;
            if (view.getLayoutParams() != null) {
                height = view.getLayoutParams().height;
            }
            // A staggered grid needs full-span params; GridLayoutManager is a LinearLayoutManager
            // subclass, so both take plain match-parent params, and any other manager leaves the
            // params unchanged.
            if (manager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                        StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, height);

                params.setFullSpan(true);
                view.setLayoutParams(params);
            } else if (manager instanceof GridLayoutManager
                    || manager instanceof LinearLayoutManager) {

                view.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, height));
            }
            // The refresh runs for any non-null view, even when no params were replaced.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 wrapped items with header and footer give 5; 0 items with header, footer and
        // empty view give 3.
        int itemCount = wrappedAdapter.getItemCount();
        int count = itemCount;

        if (headerView != null)
            count++;
        if (footerView != null)
            count++;

        if (emptyView != null) {
            if (itemCount == 0) {
                count++;
                emptyFooterShown = true;
            } else {
                emptyFooterShown = false;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in the order header, footer, empty. With header, empty view and footer over 0
        // items, 0 is the header, 1 the empty row and 2 the footer; any other position maps to the
        // wrapped position minus the header count.
        if (headerView != null && position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (footerView != null && position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        } else if (emptyView != null && wrappedAdapter.getItemCount() == 0
                && position == getHeaderCount()) {
            return VIEW_TYPE_EMPTY;
        }
        return wrappedAdapter.getItemViewType(position - getHeaderCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each extra row type wraps the single stored View rather than inflating a new one.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                return new EmptyHolder(headerView);
            case VIEW_TYPE_FOOTER:
                return new EmptyHolder(footerView);
            case VIEW_TYPE_EMPTY:
                return new EmptyHolder(emptyView);
            default:
                return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Callbacks for header, footer and empty holders are not forwarded.
        if (! (holder instanceof EmptyHolder)) {
            wrappedAdapter.onViewRecycled(holder);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only wrapped rows reach the wrapped adapter, at the shifted position; header, footer and
        // empty rows are shown as they are.
        int viewType = getItemViewType(position);
        if (viewType != VIEW_TYPE_HEADER && viewType != VIEW_TYPE_FOOTER
                && viewType != VIEW_TYPE_EMPTY) {
            wrappedAdapter.onBindViewHolder(holder, position - getHeaderCount());
        }

        if (viewType == VIEW_TYPE_EMPTY && recyclerView != null) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView
                    .getLayoutParams();
            int headerHeight = headerView != null ? headerView.getHeight() : 0;

            // The empty row fills the height under the header: a 1000 px list with a 200 px header
            // gives 800 px. The cast assumes the row already carries RecyclerView.LayoutParams.
            layoutParams.height = recyclerView.getHeight() - headerHeight;
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Forwarded so the wrapped adapter tracks the same RecyclerView.
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }


    public void setFooterView(View footer) {
        // Setting the same footer again skips the full refresh; setting null clears the footer
        // without any notification, as setFullWidth ignores null.
        if (this.footerView == footer) {
            return;
        }
        this.footerView = footer;
        setFullWidth(footer, layoutManager);
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (! (holder instanceof EmptyHolder)) {
            wrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    public void removeFooter() {
        this.footerView = null;
        // Read after clearing, the count equals the old footer index: header, 3 items and footer
        // go from 5 rows to 4, and row 4 is removed.
        int position = getItemCount();
        notifyItemRemoved(position);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (! (holder instanceof EmptyHolder)) {
            wrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }

    public int getHeaderCount() {
        // 0 or 1, the offset between this adapter's positions and the wrapped adapter's.
        return headerView != null ? 1 : 0;
    }

    /**
     * Marks the holders of header, footer and empty rows, which the forwarding callbacks skip.
     */
    public static class EmptyHolder extends RecyclerView.ViewHolder {

        EmptyHolder(View view) {
            super(view);
        }
    }
}
