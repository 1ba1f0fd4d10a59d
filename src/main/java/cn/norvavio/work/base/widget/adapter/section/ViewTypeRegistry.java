/*
 * Gives each distinct type object a small integer in order of first registration, so the first
 * gets 0 and the next 1, and a repeated object returns its existing index.
 */
package cn.norvavio.work.base.widget.adapter.section;

import android.util.SparseArray;

public class ViewTypeRegistry {
    private SparseArray<Object> items = new SparseArray<>();

    public int getOrAddIndex(Object type) {
        int index = items.indexOfValue(type);
        if (index == -1) {
            index = items.size();
            items.put(index, type);
        }
        return index;
    }
}
