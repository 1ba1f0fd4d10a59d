/*
 * Data item for a group label row, holding a display name, a count and the group's contact
 * filters, with a flag that decides whether LabelHolder shows its select-all checkbox.
 */
package cn.norvavio.work.contact.selection;

import cn.norvavio.work.contact.adapter2.ContactItem;
import cn.norvavio.work.contact.search.SearchFilter;

import java.util.List;

/**
 * 标签项bean
 */
public class ContactGroupItem extends ContactItem {

    private int count;
    private String nickname;

    private List<SearchFilter> contacts;
    private boolean selectable = false;

    public ContactGroupItem(String nickname) {
        // Null is passed to the parent constructor; the name, count and contacts are held here
        // instead.
        super(null);
        this.nickname = nickname;
    }

    public ContactGroupItem(String nickname, boolean selectable) {
        super(null);
        this.nickname = nickname;
        this.selectable = selectable;
    }

    /**
     * The count is stored as given and is independent of the contacts list size; count stays 0 and
     * contacts stays null until set.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setContacts(List<SearchFilter> contacts) {
        this.contacts = contacts;
    }

    @Override
    public boolean isFirst() {
        return true;
    }

    public List<SearchFilter> getContacts() {
        return contacts;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    @Override
    public int getUIContactType() {
        return 7;
    }

    @Override
    public boolean isHeader() {
        return selectable;
    }
}
