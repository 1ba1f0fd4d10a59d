/*
 * Open-screen entry for the documents root, whose attribute is built once at construction by
 * RootAttributes.createMyDocumentsAttribute and supplies both icon and title. After
 * DebouncedClickItem's debounce and gate, enabled opens the browser activity with the ribbon
 * string, and otherwise the ".browsefolders" fragment is entered. Unlike FileEntryItem, it does
 * not check that the folder exists before navigating.
 */
package cn.norvavio.moffice.main.open.entry;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.norvavio.moffice.main.common.ActivityLauncher;
import cn.norvavio.moffice.main.framework.pad.facade.FragmentFacade;
import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.main.local.filebrowser.operator.attribute.RootAttributes;
import cn.norvavio.moffice.res.R;

public class RootFolderItem extends DebouncedClickItem {
    private FileAttribute attribute;

    @Override
    public int getIconResId() {
        return this.attribute.getIconResId();
    }

    @Override
    public boolean isHighlighted() {
        return false;
    }

    public RootFolderItem(Context context, boolean enabled) {
        super(enabled);
        // The context is used only to build the attribute and is not kept.
        this.attribute = RootAttributes.createMyDocumentsAttribute(context);
    }

    @Override
    public String getTitle() {
        return this.attribute.getName();
    }

    @Override
    public void onItemClick(View view) {
        if (this.enabled) {
            openWithRibbon(view);
        } else {
            openBrowseFolder(view);
        }
    }

    private void openWithRibbon(View view) {
        String string = view.getContext().getString(R.string.public_ribbon_common);
        // getTitle is read at click time, so it reflects the attribute's current name.
        ActivityLauncher.startBrowserFoldersWithAttribute(view.getContext(), 10, this.attribute, getTitle(), string);
    }

    private void openBrowseFolder(View view) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("AC_HOME_TAB_FILEBROWSER_FILE_ATTRIBUTE", this.attribute);
        bundle.putString("AC_HOME_TAB_FILEBROWSER_FILE_ROOT_PATH_NAME", getTitle());
        FragmentFacade.enterFragment(".browsefolders", bundle);
    }
}
