/*
 * Applies the same pattern to a folder. Renaming and label changes on the folder, and deleting
 * children through deleteFiles, are each followed by a tree update.
 */
package cn.norvavio.cloud.vfs;

import cn.norvavio.cloud.CSFileData;

/** Folder that refreshes the VFS tree after each change. */
public class SyncingFileComponent extends FolderComponent {

    public SyncingFileComponent(CSFileData data) {
        super(data);
    }

    @Override
    public void cancelFileLabel(int type, RenameCallback callback) {
        super.cancelFileLabel(type, callback);
        updateVfsTree(id, getGroupId());
    }

    @Override
    public void deleteFiles(IFileComponent[] files, DeleteCallback deleteCallback) {
        super.deleteFiles(files, deleteCallback);
        // One update per deleted item, using each item's own id and group rather than the
        // folder's; an empty array triggers none.
        for (IFileComponent file : files) {
            updateVfsTree(file.getComponentID(), file.getGroupId());
        }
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
