/*
 * Read-only view of a file-list entry and its metadata; FileItemSorters orders entries through
 * isFolder, getName, getModifiedTime and getSize.
 */
package cn.norvavio.moffice.other.customfilelistview;

import cn.norvavio.work.base.datastorage.DataModel;

import java.util.Date;

public interface FileItem extends DataModel {
    FileItem[] getChildren();

    int getCount();

    String getExtension();

    Date getModifiedTime();

    String getName();

    String getPath();

    long getSize();

    int getType();

    boolean isEditable();

    boolean isFolder();

    boolean exists();

    boolean isHidden();

    boolean isSelected();

    boolean isShared();

    boolean isStarred();

    boolean isSystem();
}
