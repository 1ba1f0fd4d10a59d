/*
 * Splits a RecyclerView's positions into headers, then content, then footers, each supplied by
 * subclass counts, creators and binders. Each section's subtype, from 0 to 999, is shifted into
 * its own band: headers use 0–999, footers 1000–1999 and content 2000–2999. onCreateViewHolder
 * uses the band to pick the creator and subtracts the offset again. onBindViewHolder turns the
 * adapter position into a position local to its section. The framework methods are final, so
 * subclasses only ever see local positions and subtypes.
 */
package cn.norvavio.work.appmarket.common.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_FOOTER = 1000;
    private static final int VIEW_TYPE_CONTENT = 2000;
    /**
     * Width of each band. A subtype outside 0..999 would fall into another section's band, so
     * checkViewType rejects it.
     */
    private static final int MAX_ALLOWED_TYPES = 1000;

    protected abstract int headerCount();

    protected abstract RecyclerView.ViewHolder createHeaderHolder(final ViewGroup parent, final int viewType);

    protected abstract void bindHeader(final RecyclerView.ViewHolder holder, final int position);

    protected abstract int footerCount();

    protected abstract RecyclerView.ViewHolder createFooterHolder(final ViewGroup parent, final int viewType);

    protected abstract void bindFooter(final RecyclerView.ViewHolder holder, final int position);

    protected abstract int contentCount();

    protected abstract RecyclerView.ViewHolder createContentHolder(final ViewGroup parent, final int viewType);

    protected abstract void bindContent(final RecyclerView.ViewHolder holder, final int position);

    private int checkViewType(final int viewType) {
        if (viewType < 0 || viewType >= MAX_ALLOWED_TYPES) {
            throw new IllegalStateException("viewType must be between 0 and " + MAX_ALLOWED_TYPES);
        }
        return viewType;
    }

    public final void notifyContentItemChanged(final int position) {
        // The error message reports the last valid content index, contentCount() - 1.
        if (position < 0 || position >= contentCount()) {
            throw new IndexOutOfBoundsException("The given position " + position + " is not within the position bounds for content items [0 - " + (contentCount() - 1) + "].");
        }
        // Example: with 2 headers, content position 3 is adapter position 5.
        notifyItemChanged(headerCount() + position);
    }

    protected int headerViewType(final int position) {
        return 0;
    }

    protected int footerViewType(final int position) {
        return 0;
    }

    protected int contentViewType(final int position) {
        return 0;
    }

    @Override
    public final int getItemCount() {
        return headerCount() + contentCount() + footerCount();
    }

    @Override
    public final int getItemViewType(final int position) {
        // Example with 1 header, 3 items and 1 footer: position 0 gives header type 0, positions
        // 1–3 give 2000 plus the content subtype, and position 4 gives footer type 1000.
        if (headerCount() > 0 && position < headerCount()) {
            return checkViewType(headerViewType(position)) + VIEW_TYPE_HEADER;
        } else if (contentCount() > 0 && (position - headerCount()) < contentCount()) {
            // The subclass receives the index into the content section, not the adapter position.
            return checkViewType(contentViewType((position - headerCount())))
                    + VIEW_TYPE_CONTENT;
        } else {
            // Every position after the content falls to the footer, including all non-header
            // positions when the content is empty.
            return checkViewType(footerViewType((position - headerCount() - contentCount())))
                    + VIEW_TYPE_FOOTER;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The band ranges here mirror the offsets added in getItemViewType.
        if (viewType >= VIEW_TYPE_HEADER && viewType < VIEW_TYPE_FOOTER) {
            return createHeaderHolder(parent, viewType - VIEW_TYPE_HEADER);
        } else if (viewType >= VIEW_TYPE_FOOTER && viewType < VIEW_TYPE_CONTENT) {
            return createFooterHolder(parent, viewType - VIEW_TYPE_FOOTER);
        } else if (viewType >= VIEW_TYPE_CONTENT && viewType < VIEW_TYPE_CONTENT + MAX_ALLOWED_TYPES) {
            return createContentHolder(parent, viewType - VIEW_TYPE_CONTENT);
        } else {
            // Reached only by a type outside all three bands, which getItemViewType never
            // produces.
            throw new IllegalStateException();
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (headerCount() > 0 && position < headerCount()) {
            bindHeader(holder, position);
        } else if (contentCount() > 0 && (position - headerCount()) < contentCount()) {
            bindContent(holder, position - headerCount());
        } else {
            // In the example above, adapter position 4 becomes footer position 4 - 1 - 3 = 0.
            bindFooter(holder, position - headerCount() - contentCount());
        }
    }
}
