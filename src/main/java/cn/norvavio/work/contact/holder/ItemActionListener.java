package cn.norvavio.work.contact.holder;

import android.widget.CompoundButton;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.contact.search.SearchFilter;

import java.util.List;

/**
 * What a row of the selection list reports to its page: a tap on a row, a checked box, and a
 * section's "select all" over its contacts.
 */
public interface ItemActionListener {
    void onItemsChanged(int start, List<SearchFilter> contactItems, boolean hasMore);

    void onCheckChanged(CompoundButton view, SearchFilter contact, boolean checked);

    void onContactClick(Contact2 contact);
}
