/*
 * Declares creating a renderer for a view-type object and converting data with a converter.
 */
package cn.norvavio.work.base.widget.adapter;

import android.support.annotation.Keep;

import cn.norvavio.work.base.widget.adapter.section.SectionItemRenderer;

/**
 * Adapter
 *
 */
public interface IAdapter<T> {

    @Keep
    public SectionItemRenderer createItem(Object viewType);

    @Keep
    public Object getConvertedData(T data, Object converter);
}
