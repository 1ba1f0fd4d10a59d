/*
 * Open-screen entry for one file path, titled with its attribute's name and shown with a fixed
 * documents icon. After DebouncedClickItem has debounced and gated the click, onItemClick checks
 * the path on disk. If it exists, enabled opens the browser activity and disabled enters the
 * ".browsefolders" fragment. If it is missing, a toast is shown, the path is removed through
 * OpenItemFactory.removeCommonItem, and an event asks the common view to refresh.
 */
package cn.norvavio.moffice.main.open.entry;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.norvavio.moffice.main.common.ActivityLauncher;
import cn.norvavio.moffice.main.framework.eventcenter.EventCenter;
import cn.norvavio.moffice.main.framework.eventcenter.EventName;
import cn.norvavio.moffice.main.framework.pad.facade.FragmentFacade;
import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.main.open.factory.OpenItemFactory;
import cn.norvavio.moffice.res.R;

import java.io.File;

public class FileEntryItem extends DebouncedClickItem {
    private FileAttribute attribute;

    @Override
    public int getIconResId() {
        return R.drawable.home_icon_mydocuments;
    }

    @Override
    public boolean isHighlighted() {
        return false;
    }

    public FileEntryItem(FileAttribute fileAttribute, boolean enabled) {
        super(enabled);
        this.attribute = fileAttribute;
    }

    @Override
    public String getTitle() {
        return this.attribute.getName();
    }

    @Override
    public void onItemClick(View view) {
        // The path must be non-null, since new File(null) throws NullPointerException.
        String path = this.attribute.getPath();
        if (new File(path).exists()) {
            if (this.enabled) {
                openWithRibbon(view);
            } else {
                openBrowseFolder(view);
            }
        } else {
            // The entry points to a missing file: drop it and refresh the list.
            Toast.makeText(view.getContext(), R.string.public_fileNotExist, Toast.LENGTH_SHORT).show();
            // Removal comes before the refresh event so the refreshed list no longer holds the
            // path.
            OpenItemFactory.removeCommonItem(path);
            EventCenter.getInstance().postEvent(EventName.open_refresh_common_view);
        }
    }

    private void openWithRibbon(View view) {
        String name = this.attribute.getName();
        String string = view.getContext().getString(R.string.public_ribbon_common);
        // The entry's name and the shared ribbon string fill the launcher's two name arguments.
        ActivityLauncher.startBrowserFoldersWithAttribute(view.getContext(), 10, this.attribute, name, string);
    }

    private void openBrowseFolder(View view) {
        String name = this.attribute.getName();
        Bundle bundle = new Bundle();
        bundle.putSerializable("AC_HOME_TAB_FILEBROWSER_FILE_ATTRIBUTE", this.attribute);
        bundle.putString("AC_HOME_TAB_FILEBROWSER_FILE_ROOT_PATH_NAME", name);
        FragmentFacade.enterFragment(".browsefolders", bundle);
    }
}
