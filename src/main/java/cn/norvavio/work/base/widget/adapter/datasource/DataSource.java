/*
 * Read contract for an indexed item source that also reports a current item.
 */
package cn.norvavio.work.base.widget.adapter.datasource;

public interface DataSource<T> {
        T getItem(int index);
        boolean isEmpty();
        int getSize();
        int getCount();
        T getCurrent();
}
