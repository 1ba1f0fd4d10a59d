/*
 * Splits a RecyclerView list into three consecutive sections (headers, then body items, then
 * footers), with subclasses supplying each section's size and its create and bind methods.
 * getItemViewType maps each position to one of three base view types. onCreateViewHolder routes by
 * view-type range to the matching create method. onBindViewHolder converts the absolute position
 * into a position inside its section before calling the matching bind method. The item count is
 * the sum of the three section sizes.
 */
package cn.norvavio.work.impub.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

abstract public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types 16–31 count as header, 32–47 as body, and 48 or more as footer, so an overriding
     * getItemViewType may return any value inside a range and still reach the right create method.
     */
    private static final int HEADER_TYPE_BASE = 16;
    private static final int BODY_TYPE_BASE = 32;
    private static final int FOOTER_TYPE_BASE = 48;

    protected abstract int getFooterCount();
    protected abstract int getHeaderCount();
    protected abstract int getBodyCount();

    protected boolean isHeaderType(int viewType) {
        return viewType >= HEADER_TYPE_BASE && viewType < BODY_TYPE_BASE;
    }

    protected boolean isBodyType(int viewType) {
        return viewType >= BODY_TYPE_BASE && viewType < FOOTER_TYPE_BASE;
    }

    protected boolean isFooterType(int viewType) {
        return viewType >= FOOTER_TYPE_BASE;
    }

    protected abstract RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType);
    protected abstract RecyclerView.ViewHolder createBodyViewHolder(ViewGroup parent, int viewType);
    protected abstract RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType);

    @Override
    public final int getItemCount() {
        return getHeaderCount() + getBodyCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are tested first, then the footer range, and anything left is body. With 2
        // headers, 5 body items and 1 footer, positions 0–1 give 16, positions 2–6 give 32, and
        // position 7 gives 48.
        if (isSectionPosition(position))
            return HEADER_TYPE_BASE;
        else if (canEditPosition(position))
            return FOOTER_TYPE_BASE;
        else
            return BODY_TYPE_BASE;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (isHeaderType(viewType)) {
            vh = createHeaderViewHolder(parent, viewType);
        }
        else if (isFooterType(viewType)) {
            vh = createFooterViewHolder(parent, viewType);
        }
        else if (isBodyType(viewType)) {
            vh = createBodyViewHolder(parent, viewType);
        }
        else {
            // A view type below 16 matches no range and ends here.
            throw new IllegalStateException();
        }
        return vh;
    }

    abstract protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int relativePosition);
    abstract protected void bindBodyViewHolder(RecyclerView.ViewHolder holder, int relativePosition);
    abstract protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int relativePosition);

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch also needs its section to be non-empty, and a position matching no branch
        // binds nothing. With 2 headers and 5 body items, position 4 binds body item 2 and
        // position 7 binds footer item 0.
        if (getHeaderCount() > 0 && isSectionPosition(position)) {
            bindHeaderViewHolder(holder, position);
        }
        else if (getBodyCount() > 0 && isBody(position)) {
            bindBodyViewHolder(holder, position - getHeaderCount());
        }
        else if (getFooterCount() > 0 && canEditPosition(position)) {
            bindFooterViewHolder(holder, position - getHeaderCount() - getBodyCount());
        }
    }

    public boolean isSectionPosition(final int position) {
        return position < getHeaderCount();
    }

    /**
     * True for positions from headers+body up to, but not including, headers+body+footers.
     */
    public boolean canEditPosition(final int position) {
        final int start = getHeaderCount() + getBodyCount();
        return position >= start && position < start + getFooterCount();
    }

    /**
     * Only the upper bound is checked, so header positions pass too; onBindViewHolder relies on
     * testing headers before this.
     */
    public boolean isBody(final int position) {
        final int end = position - getHeaderCount();
        return end < getBodyCount();
    }
}
