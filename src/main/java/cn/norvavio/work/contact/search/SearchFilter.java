/*
 * Holds one search filter built through Builder, with a keyword, group, parent and item id, plus a
 * mutable list of selected item ids. toggleSelection and addSelection take item ids from other
 * filters into this one's list, so one filter can collect picks from the filters in its group.
 */
package cn.norvavio.work.contact.search;

import android.text.TextUtils;

import java.util.ArrayList;

public class SearchFilter {

    private String value;
    private String groupId;
    private String parentId;
    private String itemId;
    private int type;
    /**
     * Starts empty for every filter; the builder never fills it.
     */
    private ArrayList<String> selectedItems = new ArrayList<String>();

    private SearchFilter(Builder builder) {

        setValue(builder.keyword);
        setGroupId(builder.groupId);
        setParentId(builder.parentId);
        setItemId(builder.itemId);
        setType(builder.type);
    }

    public static Builder builder(int type) {

        return new Builder(type);
    }

    public String getValue() {

        return value;
    }

    public void setValue(String value) {

        this.value = value;
    }

    /**
     * Only filters with the same group id count, with two null ids treated as equal; otherwise
     * nothing changes and false is returned.
     */
    public boolean toggleSelection(SearchFilter newClickFilter) {

        boolean changed = false;
        if (TextUtils.equals(groupId, newClickFilter.groupId)) {

            if (!selectedItems.contains(newClickFilter.itemId)) {

                selectedItems.add(newClickFilter.itemId);
                changed = true;
            } else {
                selectedItems.remove(newClickFilter.itemId);
                // After a removal the result is true only if something stays selected, e.g.
                // removing b from [a, b] gives true, removing a from [a] gives false.
                changed = hasSelection();
            }
        }

        return changed;
    }

    public String getGroupId() {

        return groupId;
    }

    public void setType(int type) {

        this.type = type;
    }

    public void addSelection(SearchFilter other) {

        // Unlike toggleSelection and selectItem this does not check for the id first, so an id can
        // be added twice.
        selectedItems.add(other.itemId);
    }

    public void setGroupId(String groupId) {

        this.groupId = groupId;
    }

    public String getParentId() {

        return parentId;
    }

    public void setParentId(String parentId) {

        this.parentId = parentId;
    }

    public String getItemId() {

        return itemId;
    }

    public void setItemId(String itemId) {

        this.itemId = itemId;
    }

    public ArrayList<String> getSelectedItems() {

        return selectedItems;
    }

    public boolean isSelected(String itemId) {

        return selectedItems.contains(itemId);
    }

    public void selectItem() {

        // Adds this filter's own item id at most once.
        if (!selectedItems.contains(itemId)) {
            selectedItems.add(itemId);
        }
    }

    public boolean hasSelection() {

        return (selectedItems.size() > 0);
    }

    public static final class Builder {

        private String keyword;
        private String groupId;
        private String parentId;
        private String itemId;
        private int type;

        /**
         * The type is fixed at creation; the builder has no setter for it.
         */
        private Builder(int type) {

            this.type = type;
        }

        public Builder setKeyword(String keyword) {

            this.keyword = keyword;
            return this;
        }

        public SearchFilter build() {

            return new SearchFilter(this);
        }

        public Builder setGroupId(String groupId) {

            this.groupId = groupId;
            return this;
        }

        public Builder setParentId(String parentId) {

            this.parentId = parentId;
            return this;
        }

        public Builder setItemId(String itemId) {

            this.itemId = itemId;
            return this;
        }
    }
}
