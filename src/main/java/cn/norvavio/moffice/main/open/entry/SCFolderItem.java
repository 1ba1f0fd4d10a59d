/*
 * Open-screen entry for a folder item from an SCFolderManager, titled with the item's name and
 * using its type as the icon. A debounced, gated click resolves the target in three steps:
 * SCFolderUtils.getFolderItem looks up the folder item by path, folderSource.findExistingPath maps
 * that item's path, and RootAttributes.createPathAttribute builds a FileAttribute. A null result,
 * an empty path or a missing file ends the click with no feedback. Otherwise enabled starts the
 * browser activity and disabled enters the ".browsefolders" fragment, both named after this entry
 * rather than the resolved folder.
 */
package cn.norvavio.moffice.main.open.entry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.norvavio.moffice.main.common.ActivityLauncher;
import cn.norvavio.moffice.main.framework.pad.facade.FragmentFacade;
import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.main.local.filebrowser.operator.attribute.RootAttributes;
import cn.norvavio.moffice.main.local.scfolder.SCFolderManager;
import cn.norvavio.moffice.main.local.scfolder.SCFolderUtils;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.res.R;

import java.io.File;

public class SCFolderItem extends DebouncedClickItem {
    private FileItem item;
    private SCFolderManager folderSource;

    public SCFolderItem(FileItem fileItem, SCFolderManager sCFolderManager, boolean enabled) {
        super(enabled);
        this.item = fileItem;
        this.folderSource = sCFolderManager;
    }

    @Override
    public String getTitle() {
        return this.item.getName();
    }

    @Override
    public void onItemClick(View view) {
        // The lookup is by this entry's path; a null result means nothing to open.
        FileItem folderItem = SCFolderUtils.getFolderItem(view.getContext(), this.folderSource, this.item.getPath());
        if (folderItem != null) {
            String findExistingPath = this.folderSource.findExistingPath(folderItem.getPath());
            if (!TextUtils.isEmpty(findExistingPath)) {
                FileAttribute createPathAttribute = RootAttributes.createPathAttribute(findExistingPath);
                // The resolved path must exist on disk at click time before any navigation
                // happens.
                if (createPathAttribute != null && new File(createPathAttribute.getPath()).exists()) {
                    if (this.enabled) {
                        showRibbonAction(view, createPathAttribute);
                    } else {
                        openBrowseFolder(view, createPathAttribute);
                    }
                }
            }
        }
    }

    private void showRibbonAction(View view, FileAttribute fileAttribute) {
        // The name comes from this entry, so the browser shows the entry's title even when the
        // resolved path differs.
        String name = this.item.getName();
        String string = view.getContext().getString(R.string.public_ribbon_common);
        ActivityLauncher.startBrowserFoldersWithAttribute(view.getContext(), 10, fileAttribute, name, string);
    }

    private void openBrowseFolder(View view, FileAttribute fileAttribute) {
        String name = this.item.getName();
        Bundle bundle = new Bundle();
        bundle.putSerializable("AC_HOME_TAB_FILEBROWSER_FILE_ATTRIBUTE", fileAttribute);
        bundle.putString("AC_HOME_TAB_FILEBROWSER_FILE_ROOT_PATH_NAME", name);
        FragmentFacade.enterFragment(".browsefolders", bundle);
    }

    @Override
    public int getIconResId() {
        // The wrapped item's getType value is used directly as a drawable resource id.
        return this.item.getType();
    }

    @Override
    public boolean isHighlighted() {
        return false;
    }
}
