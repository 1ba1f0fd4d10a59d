/*
 * A list data source of address book nodes for search results that also keeps a filter string and
 * an extra count alongside the items.
 */
package cn.norvavio.work.base.contacts.addressbook.model.adapter;

import java.util.List;

import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.widget.adapter.datasource.ListDataSource;

public class SearchResultAdapter extends ListDataSource<AddressBookNode> {
    private int selectedIndex = -1;
    private String filter;
    /**
     * Nothing in this class assigns it, so it reads 0 here.
     */
    private int extraCount;

    public SearchResultAdapter(List<AddressBookNode> items) {
        super(items);
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        // Only stores the value; setting a filter does not change, reorder or reload the items.
        this.filter = filter;
    }

    public int getExtraCount() {
        return extraCount;
    }
}
