/*
 * Wraps the file operations that change a file's name, labels or existence. After the inherited
 * behaviour returns, each one asks for a tree update keyed by this file's id and group.
 */
package cn.norvavio.cloud.vfs;

import cn.norvavio.cloud.CSFileData;

/**
 * File component whose mutating operations also refresh the VFS tree.
 */
public class SyncedFileComponent extends FileComponent {

    public SyncedFileComponent(CSFileData data) {
        super(data);
    }

    @Override
    public void cancelFileLabel(int type, RenameCallback callback) {
        super.cancelFileLabel(type, callback);
        // The update is issued from here, not from the callback, so it does not depend on what the
        // callback is later told.
        updateVfsTree(id, getGroupId());
    }

    @Override
    public void delete(DeleteCallback deleteCallback) {
        super.delete(deleteCallback);
        updateVfsTree(id, getGroupId());
    }

    @Override
    public void reName(String newName, RenameCallback renameCallback) {
        super.reName(newName, renameCallback);
        updateVfsTree(id, getGroupId());
    }

    @Override
    public void setFileLabel(int type, RenameCallback callback) {
        super.setFileLabel(type, callback);
        updateVfsTree(id, getGroupId());
    }
}
