/*
 * Callback contract for a node-based address book list. The implementer reports how many items are
 * selected and what the limit is, and answers whether an id is selected or disabled. It receives
 * check and click events for contacts, conversations, teams, files, departments, search rows and
 * public services. A search-more click also passes the ItemListAdapter it came from, and the
 * implementer also supplies a PublicServiceDao.
 */
package cn.norvavio.work.addressbook.ui.adapter.listener;

import cn.norvavio.work.base.contacts.addressbook.model.adapter.ItemListAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.ConversationNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.FileNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.PubServiceNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SearchMoreNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SearchUserNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;
import cn.norvavio.work.base.publicservice.db.PublicServiceDao;

public interface NodeListener {
    //selection
    int getSelectedCount();

    int getSelectLimit();

    //Contact
    void onContactChecked(boolean checked, AddressBookNode userNode);

    boolean isSelected(String id);

    boolean isDisabled(String id);

    //conversation
    void onConversationClicked(ConversationNode conversationNode);

    PublicServiceDao getPubService();

    //team
    void onTeamClicked(TeamNode teamNode);

    void onTeamChecked(boolean checked, TeamNode teamNode);

    //file
    void onFileSelected(FileNode fileNode);

    void onFileClicked(FileNode fileNode);

    //departmen
    void onDepartmentClicked(DepartmentNode departmentNode);

    //search
    void onSearchMoreClicked(ItemListAdapter adapter, SearchMoreNode searchMoreNode);

    void onSearchUserClicked(SearchUserNode searchUserNode);

    //Public service
    public void onPubServiceClicked(PubServiceNode pubServiceNode);

}
