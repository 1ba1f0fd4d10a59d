/*
 * Placeholder list row that carries only position markers for the file list, such as the heads and
 * end of the local and roaming sections, plus an ad marker. No file stands behind it. Every
 * FileItem query returns an empty name, null, zero or false, except isEditable.
 */
package cn.norvavio.moffice.main.local.filebrowser.model;

import cn.norvavio.moffice.other.customfilelistview.FileItem;

import java.util.Date;

public class RoamingAndFileNode implements FileItem {
    public boolean isAdItem = false;
    public boolean isLocalFileHead = false;
    public boolean isRoamingFileEnd = false;
    public boolean isRoamingFileHead = false;

    @Override
    public boolean isEditable() {
        // This reports the ad marker, which is the only field that changes any FileItem answer.
        return this.isAdItem;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public Date getModifiedTime() {
        return null;
    }

    @Override
    public FileItem[] getChildren() {
        return null;
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isSystem() {
        return false;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isShared() {
        return false;
    }

    @Override
    public String getExtension() {
        return null;
    }

    @Override
    public boolean isStarred() {
        return false;
    }

    /**
     * This is not a FileItem override, so a caller must hold the concrete type to read the
     * end-of-roaming marker.
     */
    public boolean isRoamingFileEnd() {
        return this.isRoamingFileEnd;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
