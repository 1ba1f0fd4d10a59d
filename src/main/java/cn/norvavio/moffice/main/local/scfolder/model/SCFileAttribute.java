/*
 * Plain record for one entry of a folder list, holding name, path, size, create and modify times,
 * icon resource id and folder flags, filled through setters and read through getters. Identity
 * rests on the path alone: equals and hashCode ignore every other field, so two attributes with
 * the same path but different names, sizes or flags compare equal and hash alike.
 */
package cn.norvavio.moffice.main.local.scfolder.model;

import cn.norvavio.work.base.datastorage.DataModel;

import java.util.Date;

public class SCFileAttribute implements DataModel {
    private static final long serialVersionUID = 1L;
    private Date createTime;
    private long fileSize;
    /**
     * SCFileItem.getType returns this value, so it serves as both icon and type for the list item.
     */
    private int iconResId;
    private int id;
    private boolean isFolder;
    private boolean isThumbtack;
    /**
     * When true, SCFileItem lists the entry without checking the file system and reports it as
     * existing.
     */
    private boolean isVirtualFolder;
    private String mimeType;
    private Date modifyTime;
    private String name;
    private String path;

    public String getName() {
        return this.name;
    }

    public void setId(int i) {
        this.id = i;
    }

    public void setFileSize(long j) {
        this.fileSize = j;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setModifyTime(Date date) {
        this.modifyTime = date;
    }

    public void setFolder(boolean z) {
        this.isFolder = z;
    }

    public Date getModifyTime() {
        return this.modifyTime;
    }

    public void setIconResId(int i) {
        this.iconResId = i;
    }

    public void setPath(String str) {
        this.path = str;
    }

    public void setCreateTime(Date date) {
        this.createTime = date;
    }

    public void setVirtualFolder(boolean z) {
        this.isVirtualFolder = z;
    }

    public boolean isFolder() {
        return this.isFolder;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public boolean isVirtualFolder() {
        return this.isVirtualFolder;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SCFileAttribute sCFileAttribute = (SCFileAttribute) obj;
        // Two null paths are equal; otherwise plain String equality decides, e.g. "/a/b" equals
        // "/a/b" whatever the names.
        if (this.path == null) {
            if (sCFileAttribute.path != null) {
                return false;
            }
            return true;
        } else if (!this.path.equals(sCFileAttribute.path)) {
            return false;
        } else {
            return true;
        }
    }

    public String getPath() {
        return this.path;
    }

    public int getIconResId() {
        return this.iconResId;
    }

    @Override
    public int hashCode() {
        // Uses only the path, like equals, so equal objects share a hash; a null path gives 0 + 31
        // = 31.
        return (this.path == null ? 0 : this.path.hashCode()) + 31;
    }

    @Override
    public String toString() {
        // Only the path is printed, matching the field that defines identity.
        return "LocalFileData [path=" + this.path + "]";
    }
}
