/*
 * Calls a business page such as ContactListPage makes on the contact list screen: loading dialog,
 * messages, items, empty hints, scroll position and editing or search modes. ContactListPage shows
 * items at a saved item type and position and reads the first visible position back to restore
 * scrolling.
 */
package cn.norvavio.work.addressbook.list.view;

import cn.norvavio.work.addressbook.business.BaseBusiness;
import cn.norvavio.work.addressbook.ui.search.ItemProvider;
import cn.norvavio.work.addressbook.ui.widget.PathItem;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;

import java.util.List;

public interface ContactListView {
    /**
     * ContactListPage passes the saved item type and position into these two parameters.
     */
    void showRange(int position, int offset);

    void showItems(int itemType, int position, List<DataSource> items);

    void showMessage(int type, String message);

    int getFirstVisiblePosition();

    /**
     * Callers pass the first visible position here, not a child index.
     */
    int getChildTop(int index);

    void setPage(BaseBusiness page);

    void setHeader(PathItem path);

    ItemProvider getItemProvider();

    void insertItem(DataSource item);

    void showList();

    void reopenDepartment(String name, String serverId);

    void showEmptyFavorites(boolean show);

    /**
     * ContactListPage passes its update flag as the first argument and whether the built item list
     * is empty as the second.
     */
    void showEmptyHint(boolean isDiscussion, boolean show);

    void dismissLoadingDialog();

    void showLoadingDialog();

    void leaveSearchMode();

    void finishLoadMore();

    void scrollToTop();

    void setSearchMode(boolean b);

    void setEditable(boolean b);

    void setSelectable(boolean b);

    void addItem(DataSource dataSource);

    void setPagePosition(int position, int offset);

    void clearItems();

    void clearSelection();

}
