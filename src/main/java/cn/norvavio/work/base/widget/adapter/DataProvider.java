/*
 * Declares one source of items: getItems returns them as a list.
 */
package cn.norvavio.work.base.widget.adapter;

import java.util.List;

public interface DataProvider<T, D> {

    List<D> getItems();

}
