/*
 * Holds one breadcrumb entry for PathGallery: a label, a server id (the field is spelled severId),
 * and path and id strings that are set directly on the public fields. equals and hashCode cover
 * all four fields. PathGallery relies on this for indexOf in popUntil and for the hash check that
 * marks the last entry.
 */
package cn.norvavio.work.contact.widgets.pathgallery;

public class PathItem {
    public String displayName;
    public String severId;
    public String path;
    public String id;

    /**
     * path and id start as null. Setting them later changes equals and hashCode, so an item that
     * is already stored in a hashed collection will no longer be found there.
     */
    public PathItem(String displayName, String severId) {
        this.displayName = displayName;
        this.severId = severId;
    }

    /**
     * Two items are equal when displayName, severId, id and path match, with null equal to null,
     * the fields that hashCode hashes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        } else if (getClass() != o.getClass()) {
            return false;
        }

        PathItem other = (PathItem) o;
        if (displayName == null) {
            if (other.displayName != null) {
                return false;
            }
        } else if (!displayName.equals(other.displayName)) {
            return false;
        }

        if (severId == null) {
            if (other.severId != null) {
                return false;
            }
        } else if (!severId.equals(other.severId)) {
            return false;
        }

        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }

        if (path == null) {
            if (other.path != null) {
                return false;
            }
        } else if (!path.equals(other.path)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: with all four fields null, the result goes 31, 961, 29791, 923521.
        int result = 1;
        int prime = 31;
        result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
        result = prime * result + ((severId == null) ? 0 : severId.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "PathItem [displayName=" + displayName + ", severId=" + severId +
                ", path=" + path + ", id=" + id + "]";
    }

}
