/*
 * Wraps one SCFileAttribute as a FileItem for the custom file list view, forwarding name, path,
 * size, modified time, folder flag and type to it and returning fixed false, null or 0 for the
 * rest. A wrapper built with a children array makes child wrappers on demand in getChildren.
 * Entries that are null are dropped there, and so are non-virtual entries whose file no longer
 * exists. Existence and hidden checks go to the file system through java.io.File, except for
 * virtual folders, which always count as existing.
 */
package cn.norvavio.moffice.main.local.scfolder.model;

import android.text.TextUtils;

import cn.norvavio.moffice.other.FileUtil;
import cn.norvavio.moffice.other.customfilelistview.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SCFileItem implements FileItem {
    private static final long serialVersionUID = 1;
    /**
     * May be null; getChildren treats null and an empty array the same.
     */
    public SCFileAttribute[] children;
    /**
     * Most getters dereference this without a null check, so it must be set before they are
     * called; only exists guards against null.
     */
    public SCFileAttribute data;

    @Override
    public String getExtension() {
        return null;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isSystem() {
        return false;
    }

    public SCFileItem(SCFileAttribute sCFileAttribute) {
        this.data = sCFileAttribute;
    }

    public SCFileItem(SCFileAttribute[] sCFileAttributeArr, SCFileAttribute sCFileAttribute) {
        this.children = sCFileAttributeArr;
        this.data = sCFileAttribute;
    }

    @Override
    public String getName() {
        return this.data.getName();
    }

    @Override
    public String getPath() {
        return this.data.getPath();
    }

    @Override
    public long getSize() {
        return this.data.getFileSize();
    }

    @Override
    public Date getModifiedTime() {
        return this.data.getModifyTime();
    }

    // Virtual folders are always listed; other children only when their file exists.
    @Override
    public FileItem[] getChildren() {
        if (this.children == null || this.children.length == 0) {
            // A fresh empty array rather than null lets callers iterate the result directly.
            return new FileItem[0];
        }
        // Example: children [virtual A, null, missing file B, present file C] yields [A, C],
        // keeping the original order.
        List arrayList = new ArrayList();
        for (int i = 0; i < this.children.length; i++) {
            SCFileAttribute sCFileAttribute = this.children[i];
            if (sCFileAttribute != null) {
                if (sCFileAttribute.isVirtualFolder()) {
                    arrayList.add(new SCFileItem(this.children[i]));
                } else if (FileUtil.fileExists(sCFileAttribute.getPath())) {
                    arrayList.add(new SCFileItem(this.children[i]));
                }
            }
        }
        // The runtime array type is SCFileItem[], which array covariance lets the cast to
        // FileItem[] accept.
        return (FileItem[]) arrayList.toArray(new SCFileItem[0]);
    }

    @Override
    public boolean isShared() {
        return false;
    }

    @Override
    public boolean exists() {
        boolean exists = false;
        // A virtual folder (its path is a folder key) is listed only while one of its folders
        // exists, so it counts as present.
        if (this.data != null && this.data.isVirtualFolder()) {
            return true;
        }
        // A null or empty path gives false without touching the file system, and any exception
        // from File is swallowed, which also yields false.
        try {
            if (!(this.data == null || TextUtils.isEmpty(this.data.getPath()))) {
                exists = new File(this.data.getPath()).exists();
            }
        } catch (Exception e) {
        }
        return exists;
    }

    @Override
    public boolean isFolder() {
        return this.data.isFolder();
    }

    @Override
    public boolean isStarred() {
        return false;
    }

    @Override
    public boolean isHidden() {
        // Goes through getPath, so data must be non-null; a null or empty path counts as not
        // hidden.
        return TextUtils.isEmpty(getPath()) ? false : new File(getPath()).isHidden();
    }

    @Override
    public int getType() {
        return this.data.getIconResId();
    }

    @Override
    public int getCount() {
        return 0;
    }
}
