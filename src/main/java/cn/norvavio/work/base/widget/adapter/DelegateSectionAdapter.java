/*
 * Adapter that hands data storage, renderer creation and binding to an ItemAdapter delegate. The
 * delegate's view type for a position is an object, which ViewTypeRegistry turns into the int
 * RecyclerView needs; getItemViewType also records it in currentData for
 * BaseSectionAdapter.createHolder. Rows are bound in onBindViewHolder and again each time a holder
 * attaches to the window.
 */
package cn.norvavio.work.base.widget.adapter;

import android.support.v7.widget.RecyclerView;

import cn.norvavio.work.base.widget.adapter.section.SectionItemRenderer;
import cn.norvavio.work.base.widget.adapter.section.ViewTypeRegistry;
import cn.norvavio.work.base.widget.adapter.sectioned.ItemAdapter;

import java.util.List;

/**
 * create holder, bind holder, delegate adapter
 */
public class DelegateSectionAdapter<SEC, CON> extends BaseSectionAdapter {

    protected ViewTypeRegistry typeHelper;
    private ItemAdapter<SEC, CON> delegate;

    public DelegateSectionAdapter(List<SEC> data, ItemAdapter<SEC, CON> delegate) {
        // A null delegate fails before any field is set.
        if (delegate == null) {
            throw new IllegalStateException("AdapterTypeDelegate is not define");
        }
        typeHelper = new ViewTypeRegistry();
        this.delegate = delegate;
        // The data is handed over before onAttach runs on the delegate.
        this.delegate.setAll(data);
        initDelegate();
    }

    private void initDelegate() {
        delegate.onAttach();
    }


    @Override
    public int getItemCount() {
        return delegate.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Kept as side effects so the createHolder that follows builds the renderer for this
        // position's type.
        currentPosition = position;
        currentData = delegate.getViewType(position);
        return typeHelper.getOrAddIndex(currentData);
    }


    public void bindHolder(ItemHolder holder) {
        // Uses the holder's current adapter position, read at attach time.
        delegate.bindHolder(holder.item, holder.getAdapterPosition());
    }

    @Override
    void bindItem(SectionItemRenderer item, int position) {
        // The payload is the view type of the position being bound.
        delegate.bindHolderWithPayload(item, position, delegate.getViewType(position));
    }

    @Override
    public void addItem(Object data) {
        // The cast to SEC is unchecked and erased, so a wrong type surfaces only inside the
        // delegate.
        delegate.addItem((SEC) data);
    }

    @Override
    public void setItems(List data) {
        delegate.setAll(data);
    }

    @Override
    public void addItems(Object... data) {
        delegate.notifyUpdate(data);
    }

    @Override
    public void insertItem(Object item) {
        // Always inserts at index 0, the front of the list.
        delegate.insertItem(0, (SEC) item);
    }


    @Override
    public void removeItems(Object... data) {
        delegate.notifyPayload(data);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        bindHolder((ItemHolder) holder);
    }

    @Override
    public void removeItem(Object object) {
        delegate.removeItem((SEC) object);
    }


    @Override
    public SectionItemRenderer createItem(Object viewType) {
        return delegate.createHolder(viewType);
    }

    @Override
    public void refresh() {
        // The delegate's onDetach runs before the full data-set notification.
        delegate.onDetach();
        super.refresh();
    }


    @Override
    public void release() {
        delegate.clearItems();
    }


    @Override
    public List<SEC> getItems() {
        return delegate.getItems();
    }
}
