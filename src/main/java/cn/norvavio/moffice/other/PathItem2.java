/*
 * Value object for a named path entry whose id, display name and path are compared field by field.
 */
package cn.norvavio.moffice.other;

public class PathItem2 {
    public String id;
    public String displayName;
    public String path;

    @Override
    public int hashCode() {
        // Combines the three fields in a fixed order and treats null as 0, so objects that are
        // equal under equals give the same hash.
        int result = 1;
        result = 31 * result + (this.displayName == null ? 0 : this.displayName.hashCode());
        result = 31 * result + (this.id == null ? 0 : this.id.hashCode());
        result = 31 * result + (this.path == null ? 0 : this.path.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance is never equal to a PathItem2 even
        // with the same fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        PathItem2 other = (PathItem2) obj;
        // Each field pair counts as equal when both are null or when equals holds.
        if (this.displayName == null) {
            if (other.displayName != null) {
                return false;
            }
        } else if (!this.displayName.equals(other.displayName)) {
            return false;
        }
        if (this.id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!this.id.equals(other.id)) {
            return false;
        }
        if (this.path == null) {
            if (other.path != null) {
                return false;
            }
        } else if (!this.path.equals(other.path)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "PathItem [displayName=" + this.displayName + ", path=" + this.path + ", id=" + this.id + "]";
    }
}
