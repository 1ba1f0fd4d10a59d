/*
 * Contract between the address book row holders and their host. The holders query the selected
 * count, the select limit, and whether an id is selected or disabled. They report checks, user
 * picks and per-item actions back to the host.
 */
package cn.norvavio.work.addressbook.ui.adapter.listener;

import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;

import java.util.List;

public interface ViewHolderListener {
    int getSelectedCount();

    int getSelectLimit();

    void updateSelection(int posType, List<? extends AddressBookNode> list, boolean needLoadMore);

    void onUserSelected(long uid, String account);

    void onItemChecked(SearchResultAdapter section, boolean checked, AddressBookNode contact);

    void onTeamNodeClicked(TeamNode node);

    void onTeamNodeChecked(boolean checked, TeamNode node);

    /**
     * The checkbox row calls this, and isIdDisabled, with the contact's numeric id turned into a
     * string.
     */
    boolean isIdSelected(String id);

    boolean isItemSelected(String id);

    boolean isIdDisabled(String id);

    void onAddItem(String id, String name);

    void onRemoveItem(String id, String name);

    void onEditItem(String id, String name);

    void onOpenItem(String id, String name);

    void onLinkItem(String id, String name);

    void onIdChecked(boolean checked, String id);

    String getSearchText();


}
