/*
 * Adapts a FileAttribute to the FileItem interface used by the custom file list view, delegating
 * name, path, size, time and flag queries to the wrapped data. A node may also carry an array of
 * child attributes. getChildren turns these into fresh child nodes after dropping entries that no
 * longer exist on disk. The three section markers are public fields that callers set. Most getters
 * dereference data directly, so data must be non-null.
 */
package cn.norvavio.moffice.main.local.filebrowser.model;

import android.text.TextUtils;

import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.other.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalFileNode implements FileItem {
    private static final long serialVersionUID = 1;
    /**
     * This may be null or empty, and in either case getChildren returns null rather than an empty
     * array.
     */
    public FileAttribute[] children;
    public FileAttribute data;
    public boolean isLocalFileHead = false;
    public boolean isRoamingFileEnd = false;
    public boolean isRoamingFileHead = false;

    public LocalFileNode(FileAttribute data) {
        this.data = data;
    }

    public LocalFileNode(FileAttribute[] children, FileAttribute data) {
        this.children = children;
        this.data = data;
    }

    @Override
    public boolean isEditable() {
        return false;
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

    @Override
    public FileItem[] getChildren() {
        FileItem[] items = null;
        if (!(this.children == null || this.children.length == 0)) {
            List<FileItem> fileItems = new ArrayList();
            for (int i = 0; i < this.children.length; i++) {
                if (this.children[i] != null) {
                    // Folders are kept without a disk check, but plain files are kept only while
                    // FileUtil still finds them. A file deleted after listing therefore vanishes
                    // on the next getChildren call.
                    if (this.children[i].isFolder() || FileUtil.fileExists(this.children[i].getPath())) {
                        fileItems.add(new LocalFileNode(this.children[i]));
                    }
                }
            }
            // The typed zero-length array makes toArray return a LocalFileNode[] sized to the
            // surviving entries. For example, three attributes with one null and one deleted file
            // yield a one-element array.
            items = new LocalFileNode[0];
            return fileItems.toArray(items);
        }
        return items;
    }

    @Override
    public boolean exists() {
        boolean exists = false;
        // Any exception from building or probing the File is swallowed and reported as not
        // existing. A null data or an empty path gives the same result.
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
    public boolean isHidden() {
        if (TextUtils.isEmpty(getPath())) {
            return false;
        }
        // The forced flag wins only for folders. For a plain file, or when the flag is off, the
        // file system's own hidden attribute decides.
        if (!this.data.isForceDirectoryHidden() || !isFolder()) {
            return new File(getPath()).isHidden();
        }
        return true;
    }

    @Override
    public boolean isSystem() {
        return this.data.isRootRecentFolder();
    }

    @Override
    public int getType() {
        return this.data.getIconResId();
    }

    public boolean isLocalFileHead() {
        return this.isLocalFileHead;
    }

    @Override
    public boolean isSelected() {
        return this.data.isThumbtack();
    }

    @Override
    public boolean isShared() {
        return this.data.isTag();
    }

    @Override
    public String getExtension() {
        return null;
    }

    @Override
    public boolean isStarred() {
        return this.data.isAsh();
    }

    @Override
    public int getCount() {
        return 0;
    }
}
