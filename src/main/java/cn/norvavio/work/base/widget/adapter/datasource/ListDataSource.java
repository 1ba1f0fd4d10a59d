/*
 * Backs the data source contract with a list, adding setters for the list and a position. The
 * constructor copies the given items into its own ArrayList, but setItems stores the caller's list
 * itself, and getItems returns the stored list, so later edits through either reference change
 * what getItem and getSize report.
 */
package cn.norvavio.work.base.widget.adapter.datasource;

import java.util.ArrayList;
import java.util.List;

public class ListDataSource<T> implements DataSource<T> {
   protected List<T> items = new ArrayList<>();
    private int count;
    private boolean empty = false;
    private int position;
    private T current;
    public ListDataSource(List<T> items){
        // Copies the elements here, so changes to the caller's list after construction are not
        // seen.
        this.items.addAll(items);
    }

    public void setPosition(int position){
        this.position = position;
    }

    @Override
    public T getItem(int index) {
        return items.get(index);
    }

    public void setItems(List<T> items) {
        this.items=items;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public boolean isEmpty() {
        return empty;
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public T getCurrent() {
        return current;
    }
}
