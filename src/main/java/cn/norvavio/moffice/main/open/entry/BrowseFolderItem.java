/*
 * Open-screen entry that opens a file browser at a given FileAttribute, either as an activity or
 * as a fragment. It extends no base class and keeps its own 600 ms click debounce and 200 ms
 * deferral. The showInPlace flag acts twice: it is the argument to
 * OpenItemFactory.shouldShowOpenFragment, and once that passes, true starts the browser activity
 * through ActivityLauncher. False instead enters the ".browsefolders" fragment with the attribute
 * and root name in a Bundle. Position and subtitle are only stored for callers and do not affect
 * clicks.
 */
package cn.norvavio.moffice.main.open.entry;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.norvavio.moffice.main.common.ActivityLauncher;
import cn.norvavio.moffice.main.framework.pad.facade.FragmentFacade;
import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.main.open.factory.OpenItemFactory;

public class BrowseFolderItem implements OpenEntry {
    private FileAttribute attribute;
    private int iconResId;
    private long lastClickTime = 0;
    private int position;
    /**
     * Serves both as the title and as the root-path name handed to the browser.
     */
    private String rootName;
    private boolean showInPlace;
    private String subtitle;

    public BrowseFolderItem(FileAttribute fileAttribute, String rootName, int iconResId, boolean showInPlace) {
        this.attribute = fileAttribute;
        this.rootName = rootName;
        this.iconResId = iconResId;
        this.showInPlace = showInPlace;
    }

    /**
     * The attribute must be non-null, since its name and icon are read here once and not refreshed
     * later.
     */
    public BrowseFolderItem(FileAttribute fileAttribute, boolean showInPlace) {
        this.attribute = fileAttribute;
        this.rootName = fileAttribute.getName();
        this.iconResId = fileAttribute.getIconResId();
        this.showInPlace = showInPlace;
    }

    @Override
    public String getTitle() {
        return this.rootName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public int getIconResId() {
        return this.iconResId;
    }

    @Override
    public boolean isHighlighted() {
        return false;
    }

    public FileAttribute getAttribute() {
        return this.attribute;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public int getPosition() {
        return this.position;
    }

    // Rejects clicks that come within 600 ms of the last accepted one.
    protected boolean isClickAllowed() {
        boolean allowed;
        long currentTimeMillis = System.currentTimeMillis();
        // Same rule as the base classes, e.g. accepted at 1000 ms, 1500 ms rejected, 1600 ms
        // accepted; protected so subclasses may replace it.
        if (Math.abs(currentTimeMillis - this.lastClickTime) < 600) {
            allowed = false;
        } else {
            this.lastClickTime = currentTimeMillis;
            allowed = true;
        }
        return allowed;
    }

    @Override
    public void onClick(final View view) {
        if (isClickAllowed()) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The gate is checked when the delayed runnable runs, not at the moment of the
                    // click.
                    if (OpenItemFactory.shouldShowOpenFragment(BrowseFolderItem.this.showInPlace)) {
                        if (BrowseFolderItem.this.showInPlace) {
                            BrowseFolderItem.this.openFileAttribute(view.getContext());
                        } else {
                            BrowseFolderItem.this.openBrowseFolder();
                        }
                    }
                }
            }, 200);
        }
    }

    private void openFileAttribute(Context context) {
        // The same rootName fills both name arguments of the launcher.
        ActivityLauncher.startBrowserFoldersWithAttribute(context, 10, this.attribute, this.rootName, this.rootName);
    }

    private void openBrowseFolder() {
        Bundle bundle = new Bundle();
        // FileEntryItem, RootFolderItem and SCFolderItem pass the same two keys to this fragment.
        bundle.putSerializable("AC_HOME_TAB_FILEBROWSER_FILE_ATTRIBUTE", this.attribute);
        bundle.putString("AC_HOME_TAB_FILEBROWSER_FILE_ROOT_PATH_NAME", this.rootName);
        FragmentFacade.enterFragment(".browsefolders", bundle);
    }
}
