/*
 * Contract for a list adapter that adds, inserts and removes items, creates a renderer per view
 * type, refreshes, releases, and exposes the underlying adapter as ADAPTERTYPE.
 */
package cn.norvavio.work.base.widget.adapter;

import android.support.annotation.Keep;

import cn.norvavio.work.base.widget.adapter.section.SectionItemRenderer;

import java.util.List;

/**
 * Adapter
 */
public interface ISectionAdapter<SEC, T, ADAPTERTYPE> {
    public void addItem(SEC item);

    /**
     * reset items
     */
    public void setItems(List<SEC> data);

    public void addItems(Object... data);

    public void insertItem(SEC item);

    public void removeItems(Object... data);

    void removeItem(SEC rowData);

    /**
     * create the item renderer for a view type
     */
    @Keep
    public SectionItemRenderer createItem(Object viewType);

    public void refresh();

    /**
     * BaseSectionAdapter returns itself, the RecyclerView.Adapter.
     */
    public ADAPTERTYPE getAdapter();

    public void release();

    @Keep
    public Object getConvertedData(T data, Object converter);


    public List<SEC> getItems();
}
