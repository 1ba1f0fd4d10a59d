package cn.norvavio.work.addressbook.ui;

import cn.norvavio.work.addressbook.ui.widget.PathItem;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;

import java.util.HashMap;
import java.util.List;

/**
 * Picker view contract. Range methods take a start position and a length. removeItemRange takes
 * the same arguments as addItemRange, and isDisabled and isSelected are separate checks on the
 * same query.
 */
public interface ContactSearchView {

    void showTip(int resId, String tips);

    void addItem(PathItem item);

    void addItemAt(PathItem item, int position);

    void addItemRange(PathItem items, int position, int length);

    void finishWithSelection(HashMap<String, String> pickedMap);

    void setData(List<? extends AddressBookNode> accounts, boolean isNew);

    void setPathGalleryVisible(boolean b);

    void notifyTeam(boolean checked, TeamNode item);

    void notifyNode(boolean checked, AddressBookNode node);

    void onIdChecked(boolean checked, String keyword);

    boolean isDisabled(String query);

    void removeItem(PathItem item, int pos);

    void removeItemRange(PathItem items, int position, int length);

    void setVisible(boolean isVisible);

    boolean isSelected(String query);

    void showQuery(String query);

    void clear();

    int getSelectedCount();

    List<String> getSelectedIds();

    int getSelectLimit();

    void hideSearchFragment();

    void close();

    boolean isSearchMode();
}
