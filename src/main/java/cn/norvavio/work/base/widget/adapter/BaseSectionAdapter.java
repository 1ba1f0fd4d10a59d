/*
 * Base RecyclerView adapter that builds each row from a SectionItemRenderer returned by createItem
 * and wraps it in an ItemHolder. Holder creation passes currentData to createItem, not the
 * viewType argument, so a subclass must set currentData in getItemViewType before RecyclerView
 * creates the holder. Binding unwraps the holder and hands its renderer to the abstract bindItem.
 */
package cn.norvavio.work.base.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.work.base.widget.adapter.section.SectionItemRenderer;

/**
 * create holder, bind holder
 */
public abstract class BaseSectionAdapter<SEC, T> extends RecyclerView.Adapter implements ISectionAdapter {

    protected Object currentData;

    protected int currentPosition;


    abstract void bindItem(SectionItemRenderer item, int position);

    /**
     * Prefers the renderer's own view; only when getView returns null does it inflate
     * getLayoutResId() into parent without attaching it. A null renderer yields a null view.
     */
    private View inflateView(Context context, ViewGroup parent, SectionItemRenderer holder) {
        if (holder == null) return null;
        return holder.getView(context) == null ? LayoutInflater.from(context)
                .inflate(holder.getLayoutResId(), parent, false) : holder.getView(context);
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        SectionItemRenderer item = createItem(currentData);
        View row = inflateView(parent.getContext(), parent, item);
        return row == null ? null : new ItemHolder(row, item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever the item moves.
        return position;
    }

    public void bindItem(ItemHolder holder, int position) {
        bindItem(holder.item, position);
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    public RecyclerView.Adapter asAdapter() {
        return this;
    }

    @Override
    public Object getAdapter() {
        return asAdapter();
    }

    @Override
    public Object getConvertedData(Object data, Object converter) {
        return data;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        public SectionItemRenderer item;

        /**
         * Renderer setup runs once per holder: bindViews receives the row first, then setViews
         * runs.
         */
        ItemHolder(View view, SectionItemRenderer item) {
            super(view);
            this.item = item;
            this.item.bindViews(this.itemView);
            this.item.setViews();
        }
    }
}
