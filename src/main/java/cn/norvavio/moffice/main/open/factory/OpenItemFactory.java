/*
 * Static builders that turn device roots, recent folder paths and the children of the app-folder
 * catalog into clickable entry items for the open page. Two more helpers remove a recent path and
 * decide whether the open fragment should show. Every builder wraps its work in a catch-all:
 * single-item builders return null on failure, and list builders return whatever they collected so
 * far, so a failing source shrinks the page instead of crashing it. isPhoneMode is handed to each
 * item constructor.
 */
package cn.norvavio.moffice.main.open.factory;

import android.content.Context;
import android.text.TextUtils;

import cn.norvavio.moffice.main.framework.pad.facade.FragmentFacade;
import cn.norvavio.moffice.main.local.filebrowser.recent.RecentFolderManager;
import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.main.local.filebrowser.operator.attribute.RootAttributes;
import cn.norvavio.moffice.main.local.scfolder.SCFolderManager;
import cn.norvavio.moffice.main.local.scfolder.SCFolderUtils;
import cn.norvavio.moffice.main.open.entry.BrowseFolderItem;
import cn.norvavio.moffice.main.open.entry.DebouncedClickItem;
import cn.norvavio.moffice.main.open.entry.FileEntryItem;
import cn.norvavio.moffice.main.open.entry.RootFolderItem;
import cn.norvavio.moffice.main.open.entry.SCFolderItem;
import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.res.R;

import java.util.ArrayList;
import java.util.List;

public class OpenItemFactory {
    /** 创建首页本地空间内的item **/
    public static DebouncedClickItem createDeviceItem(Context context, boolean isPhoneMode) {
        try {
            RootFolderItem item = new RootFolderItem(context, isPhoneMode);
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /** 创建文档app目录下的item **/
    public static List<DebouncedClickItem> createFolderItems(Context context,
            SCFolderManager appFolderProvider,
            boolean isPhoneMode) {
        List<DebouncedClickItem> itemList = new ArrayList<DebouncedClickItem>();

        try {
            // The catalog is looked up by the fixed key SPECIAL_FILE_CATALOG. A missing catalog,
            // or one with no children, yields an empty list; otherwise each child becomes one
            // SCFolderItem sharing the same provider.
            FileItem appFolder = SCFolderUtils.getFolderItem(
                    context, appFolderProvider, "SPECIAL_FILE_CATALOG");
            if (null != appFolder) {
                FileItem[] subEntries = appFolder.getChildren();
                if (null != subEntries && subEntries.length > 0) {
                    for (FileItem appEntry : subEntries) {
                        SCFolderItem folderItem = new SCFolderItem(appEntry, appFolderProvider, isPhoneMode);
                        itemList.add(folderItem);
                    }
                }
            }
        } catch (Exception e) {
            // Items built before the exception are kept: if the third child fails, the list holds
            // the first two.
            return itemList;
        }

        return itemList;
    }

    /** 创建今日中的item **/
    public static List<DebouncedClickItem> createRecentItems(boolean isPhoneMode) {
        List<DebouncedClickItem> items = new ArrayList<DebouncedClickItem>();
        try {
            List<String> allRecentPaths = RecentFolderManager.getInstance().getAllRecentPaths();
            // Each path is wrapped as a folder attribute flagged as a root recent folder, in the
            // order getAllRecentPaths returns them. A failure part-way keeps the entries already
            // built.
            for (String recentPath : allRecentPaths) {
                FileAttribute recentAttribute = new FileAttribute();
                recentAttribute.setName(StringUtils.getFileName(recentPath));
                recentAttribute.setPath(recentPath);
                recentAttribute.setFolder(true);
                recentAttribute.setRootRecentFolder(true);

                FileEntryItem drawableItem = new FileEntryItem(recentAttribute, isPhoneMode);
                items.add(drawableItem);
            }
        } catch (Exception e) {
            return items;
        }
        return items;
    }

    public static boolean removeCommonItem(String pathName) {
        try {
            // A null or empty path returns false without touching RecentFolderManager. Otherwise
            // the result is whatever removeRecent returns, and any exception also gives false.
            return !TextUtils.isEmpty(pathName) ?
                    RecentFolderManager.getInstance().removeRecent(pathName) : false;
        } catch (Exception e) {
            return false;
        }
    }

    /** 创建首页手机item **/
    public static BrowseFolderItem createPhoneHomeItem(Context context, boolean isPhoneMode) {
        try {
            // Only the title depends on the mode; the phone icon and the SD card root attribute
            // are used in both modes.
            String title = context.getString(isPhoneMode ? R.string.home_open_phone : R.string.home_open_pad);
            FileAttribute rootAttr = RootAttributes.createSdCardAttribute(context);
            return new BrowseFolderItem(rootAttr, title, R.drawable.documents_icon_phone, isPhoneMode);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean shouldShowOpenFragment(boolean isParentActive) {
        // An active parent always allows showing. Otherwise only a current tag of exactly
        // .OpenFragment does, so a null or empty tag gives false.
        if (!isParentActive) {
            String currTag = FragmentFacade.getCurrentTag();
            if (TextUtils.isEmpty(currTag) || !currTag.equals(".OpenFragment")) {
                return false;
            }
        }
        return true;
    }

    /** 创建外置sd卡item **/
    public static BrowseFolderItem createSdCardItem(Context context, boolean isPhoneMode) {
        try {
            // An item is built only when all three VersionManager checks are false and the created
            // attribute has a non-empty path; every other case returns null.
            if (!VersionManager.getInstance().isNoFileManager() &&
                    !VersionManager.getInstance().isXiaomiBox() &&
                    !VersionManager.getInstance().isExternalVolumesEnabled()) {
                FileAttribute rootAttr = RootAttributes.createUsbAttribute(context);
                if (!TextUtils.isEmpty(rootAttr.getPath())) {
                    return new BrowseFolderItem(rootAttr, isPhoneMode);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /** 创建多设备item **/
    public static ArrayList<BrowseFolderItem> createStorageItems(Context context, boolean isPhoneMode) {
        ArrayList<BrowseFolderItem> items = new ArrayList<BrowseFolderItem>();
        try {
            // With external volumes enabled, no storage items are built and the list is empty. A
            // null or empty attribute list also returns the empty list.
            if (!VersionManager.getInstance().isExternalVolumesEnabled()) {
                ArrayList<FileAttribute> storageAttributes = RootAttributes.createStorageAttributes(context);
                if (null == storageAttributes || storageAttributes.size() == 0) {
                    return items;
                }
                for (final FileAttribute attribute : storageAttributes) {
                    BrowseFolderItem item = new BrowseFolderItem(attribute, isPhoneMode);
                    items.add(item);
                }
            }
        } catch (Exception e) {
            return items;
        }
        return items;
    }
}
