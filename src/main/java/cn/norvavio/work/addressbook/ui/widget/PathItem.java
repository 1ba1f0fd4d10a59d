/*
 * Mutable value type for one entry of the path gallery, holding a display name, server id, path
 * string, id, type and position. Equality and hashing use only displayName, serverId, id and path,
 * so two items that differ just in itemType or position count as the same entry; copy and clone
 * produce a field-by-field duplicate.
 */
package cn.norvavio.work.addressbook.ui.widget;

import android.text.TextUtils;

/**
 * The Class PathItem.
 */
public class PathItem {

    /**
     * Set only by the three-argument constructor or by copying; the two-argument constructor
     * leaves it 0.
     */
    public int itemType;
    /** The position. */
    public int position;

    /** The name. */
    public String displayName;

    /** The severId. */
    public String serverId;

    /** The path string. */
    public String path;

    /** The id. */
    public String id;

    /**
     * The strings are shared rather than duplicated, which is harmless since they are immutable;
     * one must not be null.
     */
    public PathItem(PathItem one) {
        this.itemType = one.itemType;
        this.position = one.position;
        this.displayName = one.displayName;
        this.serverId = one.serverId;
        this.path = one.path;
        this.id = one.id;
    }

    /**
     * Instantiates a new path item.
     *
     * @param displayName
     *            the name
     * @param severId
     *            the severId
     */
    public PathItem(String displayName, String severId) {
        this.displayName = displayName;
        this.serverId = severId;
    }

    public PathItem(String displayName, String severId, int rootItem) {
        this.displayName = displayName;
        this.serverId = severId;
        this.itemType = rootItem;
    }

    public PathItem copy() {
        return new PathItem(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds the copy through the copy constructor instead of Object.clone, so the declared
        // exception is never thrown.
        return this.copy();
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null) {

            return false;
        }

        // Requires an exact class match, so a subclass instance never equals a PathItem.
        if (getClass() != obj.getClass()) {

            return false;
        }

        PathItem other = (PathItem) obj;

        // TextUtils.equals treats two nulls as equal, so two items whose four fields are all null
        // are equal.
        if (!TextUtils.equals(id, other.id)
                || !TextUtils.equals(serverId, other.serverId)
                || !TextUtils.equals(displayName, other.displayName)
                || !TextUtils.equals(path, other.path)) {

            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {

        // Mixes the same four fields as equals, in the order displayName, serverId, id, path, so
        // equal items always hash alike; a null field only multiplies by 31. With all four null
        // the result is 31^4 = 923521.
        final int prime = 31;
        int result = 1;

        if (displayName == null) {
            result = prime * result;
        } else {
            result = prime * result + displayName.hashCode();
        }

        if (serverId == null) {
            result = prime * result;
        } else {
            result = prime * result + serverId.hashCode();
        }

        if (id == null) {
            result = prime * result;
        } else {
            result = prime * result + id.hashCode();
        }

        if (path == null) {
            result = prime * result;
        } else {
            result = prime * result + path.hashCode();
        }

        return result;
    }

    @Override
    public String toString() {

        return "PathItem [displayName=" + displayName + ", severId=" + serverId
                + ", path=" + path + ", id=" + id + "]";
    }
}
