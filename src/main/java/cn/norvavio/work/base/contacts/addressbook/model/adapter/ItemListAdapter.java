/*
 * Wraps a list of address book nodes as a list data source and lets callers empty it or swap its
 * contents in place.
 */
package cn.norvavio.work.base.contacts.addressbook.model.adapter;

import java.util.List;

import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.widget.adapter.datasource.ListDataSource;

public class ItemListAdapter extends ListDataSource<AddressBookNode> {

    public ItemListAdapter(List<AddressBookNode> items) {
        super(items);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Clears and then copies into the same list object the superclass holds; passing the adapter's
     * own list leaves it empty, since clear runs first.
     */
    public void replaceItems(List<AddressBookNode> newItems) {
        items.clear();
        items.addAll(newItems);
    }
}
