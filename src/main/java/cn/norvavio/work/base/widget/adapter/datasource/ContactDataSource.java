/*
 * Wraps a list of Contact2 items as a list data source, optionally storing a position value
 * alongside the copied items.
 */
package cn.norvavio.work.base.widget.adapter.datasource;

import java.util.List;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;

public class ContactDataSource extends ListDataSource<Contact2> {
    public ContactDataSource(List<Contact2> items) {
        super(items);
    }

    public ContactDataSource(List<Contact2> items,int position) {
        super(items);
        this.setPosition(position);
    }
}
