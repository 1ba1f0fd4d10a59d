/*
 * Contract an adapter delegates to for view types, holder creation, binding, edits to its element
 * list, attach and detach hooks, and positional update notifications. SEC is the type of the
 * stored elements, which need not be the bound item type.
 */
package cn.norvavio.work.base.widget.adapter.sectioned;

import java.util.List;

import cn.norvavio.work.base.widget.adapter.section.SectionItemRenderer;

public interface ItemAdapter<SEC,CON> {

    int getViewType(int position);

    void insertItem(int index, SEC section);

    void bindHolder(SectionItemRenderer holder, int position);

    void bindHolderWithPayload(SectionItemRenderer holder, int start, Object payload);

    void setAll(List<SEC> list);

    /**
     * The shown implementations read payloads as a RecyclerView, an Integer position and an
     * Integer count.
     */
    void notifyUpdate(Object... payloads);

    SectionItemRenderer createHolder(Object o);

    void onAttach();

    void notifyPayload(Object... payloads);

    void onDetach();

    void addItem(SEC section);

    void clearItems();

    void removeItem(SEC section);

    List<SEC> getItems();

    int getItemCount();

}
