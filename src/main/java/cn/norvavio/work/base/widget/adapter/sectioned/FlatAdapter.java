/*
 * Keeps a single flat list of items and serves it through the adapter contract without any section
 * level. Every typeOf, bind and handleData call passes null as the section, and subclasses supply
 * holders and view types through SectionLookup. notifyUpdate and notifyPayload both read a
 * RecyclerView, a start position and a count from the payloads. They then push onPosUpdate to each
 * bound ItemHolder in that range. onAttach and onDetach do nothing here.
 */
package cn.norvavio.work.base.widget.adapter.sectioned;

import android.support.v7.widget.RecyclerView;

import cn.norvavio.work.base.widget.adapter.BaseSectionAdapter;
import cn.norvavio.work.base.widget.adapter.section.SectionItemRenderer;

import java.util.ArrayList;
import java.util.List;

public abstract class FlatAdapter<CON> implements ItemAdapter <CON,CON> ,SectionLookup<CON,CON>{
    private List<CON> items = new ArrayList<>();

    @Override
    public int getViewType(int position) {
        return typeOf(null, items.get(position));
    }
    @Override
    public void insertItem(int index, CON con) {
        // Only index < size is accepted, so inserting at the end is ignored: with 3 items, index 3
        // is dropped and addItem must be used instead.
        if(con!=null&&index<items.size()){
            items.add(index,con);
        }
    }
    @Override
    public void bindHolder(SectionItemRenderer holder, int position) {
        holder.onViewAttachedToWindow(null, items.get(position), position);
    }
    @Override
    public void bindHolderWithPayload(SectionItemRenderer holder, int start, Object payload) {
        // Only the single position start is rebound, and the payload argument is not passed on.
        holder.handleData(null, items.get(start), start);
    }
    @Override
    public void setAll(List<CON> list) {
        // A null list leaves the items unchanged; otherwise the contents are copied into the
        // internal list.
        if(list!=null){
            items.clear();
            items.addAll(list);
        }
    }
    @Override
    public void notifyUpdate(Object... payloads) {
        // Payload layout is [0] RecyclerView, [1] Integer start position, [2] Integer count; other
        // types throw ClassCastException, and the whole array, these three included, is handed to
        // onPosUpdate.
        if (payloads != null && payloads.length >= 3) {
            RecyclerView recyclerView = (RecyclerView) payloads[0];
            int position = (int) payloads[1];
            int size = (int) payloads[2];
                dispatchUpdate(recyclerView, position, size, payloads);
        }
    }
    @Override
    public SectionItemRenderer createHolder(Object o) {
       return findHolder(o);
    }
    @Override
    public void onAttach() {
        
    }
    @Override
    public void notifyPayload(Object... payloads) {
        notifyUpdate(payloads);
    }
    @Override
    public void onDetach() {

    }
    @Override
    public void addItem(CON con) {
        if(con!=null){
            items.add(con);
        }
    }
    @Override
    public void clearItems() {
        if(items!=null){
            items.clear();
        }
    }
    @Override
    public void removeItem(CON con) {
        if(con!=null){
            // Removes the first element that equals con.
            items.remove(con);
        }
    }
    @Override
    public List<CON> getItems() {
        return items;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Visits positions position to position + size - 1; a count of zero or less does nothing, and
     * positions with no bound holder, or holders that are not ItemHolder, are skipped.
     */
    private void dispatchUpdate(RecyclerView recyclerView, int position, int size, Object[] payloads) {
        for (int i = 0; i<size; i++){
            RecyclerView.ViewHolder holder =  recyclerView.findViewHolderForAdapterPosition(position + i);
            if (holder instanceof BaseSectionAdapter.ItemHolder) {
                BaseSectionAdapter.ItemHolder itemHolder = (BaseSectionAdapter.ItemHolder) holder;
                if (itemHolder != null) {
                    itemHolder.item.onPosUpdate(payloads);
                }
            }
        }
    }
}
