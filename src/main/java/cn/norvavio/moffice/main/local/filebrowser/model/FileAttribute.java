/*
 * Plain data holder for one entry of the local file browser: name, path, size, modify and create
 * times, an icon resource id and several boolean display flags, all set and read through accessors
 * with no validation. Identity rests on the path alone, because equals and hashCode ignore every
 * other field. Two instances with the same path therefore collide in hash sets and maps even when
 * their names or flags differ. A serialVersionUID of 1 is declared for its serialized form.
 */
package cn.norvavio.moffice.main.local.filebrowser.model;

import cn.norvavio.work.base.datastorage.DataModel;

import java.util.Date;

public class FileAttribute implements DataModel {
    private static final long serialVersionUID = 1;
    private Date createTime;
    /**
     * This is the only field with an explicit default. When it is true, LocalFileNode.isHidden
     * reports a folder as hidden without asking the file system.
     */
    private boolean forceDirectoryHidden = false;
    private long fileSize;
    /**
     * LocalFileNode.getType reports this as the entry's type, and LocalFileLoader sets it for
     * recent folders.
     */
    private int iconResId;
    private int id;
    private boolean isAsh;
    private boolean isFolder;
    private boolean isRootRecentFolder;
    private boolean isTag;
    private boolean isThumbtack;
    private String mimeType;
    private Date modifyTime;
    private String name;
    private String path;

    public long getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFolder() {
        return this.isFolder;
    }

    public void setFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }

    public int getIconResId() {
        return this.iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public Date getModifyTime() {
        return this.modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbtack(boolean thumbtack) {
        this.isThumbtack = thumbtack;
    }

    public boolean isThumbtack() {
        return this.isThumbtack;
    }

    public void setTag(boolean tag) {
        this.isTag = tag;
    }

    public boolean isTag() {
        return this.isTag;
    }

    public void setAsh(boolean isAsh) {
        this.isAsh = isAsh;
    }

    public boolean isAsh() {
        return this.isAsh;
    }

    public void setForceDirectoryHidden(boolean isHidden) {
        this.forceDirectoryHidden = isHidden;
    }

    public boolean isForceDirectoryHidden() {
        return this.forceDirectoryHidden;
    }

    public void setRootRecentFolder(boolean rootRecentFolder) {
        this.isRootRecentFolder = rootRecentFolder;
    }

    public boolean isRootRecentFolder() {
        return this.isRootRecentFolder;
    }

    /**
     * The hash depends on path only, to match equals: it is 31 plus path.hashCode(), or exactly 31
     * when path is null, so every null-path instance shares one bucket.
     */
    public int hashCode() {
        int i = 0;
        int i2 = 31;
        if (this.path != null) {
            i = this.path.hashCode();
        }
        return i2 + i;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // This is an exact class match rather than instanceof, so a subclass instance never equals
        // a FileAttribute with the same path.
        if (getClass() != obj.getClass()) {
            return false;
        }
        FileAttribute o = (FileAttribute) obj;
        // Two null paths count as equal. Otherwise paths are compared with String.equals, so
        // "/a/b" and "/a/b/" are different entries.
        if (this.path == null) {
            if (o.path != null) {
                return false;
            }
        } else if (!this.path.equals(o.path)) {
            return false;
        }
        return true;
    }

    public String toString() {
        return "LocalFileData [path=" + this.path + "]";
    }
}
