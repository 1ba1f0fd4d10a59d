/*
 * Holds a snapshot of a ContactSearchFragment's search state (sections, group adapters, query, and
 * the secondary result list with its more node) so it can be read back later. updateFrom only
 * appends to the lists and overwrites the scalar fields it reaches, so reset() must run first or
 * two snapshots mix. The getters hand out the live lists held here.
 */
package cn.norvavio.work.addressbook.ui.search;

import cn.norvavio.work.addressbook.ui.ContactSearchFragment;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.ItemListAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SearchMoreNode;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;

import java.util.ArrayList;
import java.util.List;

public class SearchResultHolder {
    private List<DataSource> items;
    private List<AddressBookNode> nodes;
    private List<List<AddressBookNode>> groups;
    private SearchMoreNode moreNode;
    private String title;
    private boolean hasMore;
    private String keyword;

    public SearchResultHolder() {
        items = new ArrayList<>();
        nodes  = new ArrayList<>();
        groups = new ArrayList<>();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Sections and group items are taken only when a search presenter exists, and the keyword is
     * always overwritten, even with null. Title, more node, extra nodes and hasMore are set only
     * when the secondary view is visible and has a record presenter; otherwise they keep earlier
     * values. The keyword comes from getQuery, the title from getKeyword.
     */
    public void updateFrom (ContactSearchFragment fragment) {
        if(fragment.getSearchPresenter() != null) {
            addGroups(fragment.getSearchPresenter().getSectionSnapshot());
            addItems(fragment.getSearchPresenter().getGroupItems());
        }
        setKeyword(fragment.getQuery());
        if(fragment.isSecondaryVisible() && fragment.getRecordPresenter() != null) {
            setTitle(fragment.getKeyword());
            setMoreNode(fragment.getRecordPresenter().getMoreNode());
            addNodes(fragment.getRecordPresenter().getResultNodes());
            setHasMore(true);
        }
    }

    public void setMoreNode(SearchMoreNode moreNode) {
        this.moreNode = moreNode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Each entry must be an ItemListAdapter or the cast throws ClassCastException. Groups whose
     * items are null are skipped; the rest are rewrapped in a new ItemListAdapter built from their
     * items.
     */
    public void addItems(List<DataSource> items) {
        if (items != null) {
            for (DataSource ds : items) {
                ItemListAdapter group = (ItemListAdapter) ds;
                if(group.getItems() != null) {
                    this.items.add(new ItemListAdapter(group.getItems()));
                }
            }
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean hasMore () {
        return hasMore;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The argument must not be null, because ArrayList.addAll throws NullPointerException on null.
     */
    public void addGroups(List<List<AddressBookNode>> groups) {
        this.groups.addAll(groups);
    }

    public void addNodes(List<AddressBookNode> nodes) {
        if (nodes != null) {
            this.nodes.addAll(nodes);
        }
    }

    public SearchMoreNode getMoreNode() {
        return moreNode;
    }

    public List<DataSource> getItems() {
        return items;
    }

    public List<List<AddressBookNode>> getGroups() {
        return groups;
    }

    public List<AddressBookNode> getNodes() {
        return nodes;
    }

    /**
     * The lists are cleared in place, not replaced, so any list obtained earlier from a getter
     * becomes empty too.
     */
    public void reset() {
        hasMore = false;
        keyword = null;
        title = null;

        moreNode = null;
        items.clear();
        nodes.clear();
        groups.clear();
    }
}
