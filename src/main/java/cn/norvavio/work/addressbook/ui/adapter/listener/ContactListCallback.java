/*
 * Contract through which a contact list receives grouped data, loading and empty states, search
 * results with a has-more flag and appended pages, and reports its current keyword.
 */
package cn.norvavio.work.addressbook.ui.adapter.listener;

import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;

import java.util.List;

public interface ContactListCallback {
    void setGroups(List<DataSource> datas);

    void setLoading(boolean isLoading);

    void setSearchResult(boolean hasMore, List<AddressBookNode> datas);

    void appendItems(List<AddressBookNode> datas);

    void setEmpty(boolean empty);

    String getKeyword();
}
