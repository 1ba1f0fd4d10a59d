/*
 * Base list adapter that keeps its items in an ArrayList and leaves view creation, binding and
 * item ids to subclasses. getView creates a view only when no recycled one is passed in and binds
 * on every call, so bindView must fully reset whatever view it gets.
 */
package cn.norvavio.work.echat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ObjectListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;

    public ObjectListAdapter(Context context){
        this.context = context;
        items = new ArrayList<>();
    }
    protected abstract View createView(Context context, int position, ViewGroup parent);
    /**
     * clear, add and replaceAll do not notify observers; callers must call notifyDataSetChanged.
     */
    public void clear() {
        items.clear();
    }

    protected abstract void bindView(View view, int position, T item);

    public void add(T item){
        items.add(item);
    }

    public void replaceAll(Collection<T> collection){
        items.clear();
        items.addAll(collection);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        return (items != null && position <items.size())? items.get(position): null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(context, position, parent);
        }

        bindView(convertView, position, getItem(position));

        return convertView;
    }
}
