/*
 * Handles the ordinary local file list. Clicks open folders or files; folders on removable storage
 * are checked for existence first, and when a forum upload is pending, a clicked file is copied
 * and handed back as the activity result instead of being opened. onNavigate records the sort type
 * and current path and picks the root or normal layout from the event type. onResume and
 * onStartEdit read that path later, so a navigation event is normally needed before them.
 */
package cn.norvavio.moffice.main.local.filebrowser.listener.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.norvavio.moffice.main.local.filebrowser.dao.FileBrowserStore;
import cn.norvavio.moffice.main.local.filebrowser.home.FileBrowserView;
import cn.norvavio.moffice.main.local.filebrowser.listener.BaseFileListener;
import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.main.local.filebrowser.model.LocalFileNode;
import cn.norvavio.moffice.main.local.filebrowser.recent.RecentFolderManager;
import cn.norvavio.moffice.other.FileUtil;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.other.StoragePathUtil;
import cn.norvavio.moffice.resource.R;

import java.io.File;

public class FileListHandler extends BaseFileListener {
    // for forum upload
    private static boolean        pendingForumUpload = false;
    /**
     * Path of the last navigated FileAttribute. It stays null until onNavigate runs with a page
     * type other than 11, and it may hold the root marker that onResume tests.
     */
    protected String              currentPath;
    /**
     * Last sortType passed to onNavigate, stored even when that call returns early; 0 before any
     * navigation.
     */
    protected int                 mode               = 0;
    protected FileBrowserView     browser;
    protected Context             context;

    public FileListHandler(FileBrowserView pBrowser) {
        this.browser = pBrowser;
        this.context = browser.getActivity();
    }

    private String getUploadPath(String oldPath) {
        return "";
    }

    /**
     * True only when VersionManager's isAmazon check and the application's foreground state both
     * hold; applyNormalLayout uses it to hide the filter, navigation and size column.
     */
    public static boolean canUpload() {

        boolean vaild = true;
        vaild = VersionManager.getInstance().isAmazon() && OfficeApplication.getInstanceFromBase().isForeground();

        return vaild;
    }

    @Override
    public void onRefresh() {
        // Skipped while a refresh is in progress, so a refresh request never resets a list that is
        // still loading.
        if (!browser.isRefreshing()) {
            browser.getSearchHelper().resetToRoot();
        }
    }

    /**
     * Non-local items and items without a path are ignored. Folders on removable storage that still
     * exist (exists) are reopened; others get the not-exist toast, removal from recents and a list
     * refresh.
     */
    @Override
    public void onItemClick(FileItem pFileItem, int pos) {
        if (!(pFileItem instanceof LocalFileNode)) {
            return;
        }
        LocalFileNode node = (LocalFileNode) pFileItem;
        if (pFileItem.getPath() == null) {
            return;
        }
        if (pFileItem.isFolder()) {// File folder
            if (StoragePathUtil.isRemovableStoragePath(pFileItem
                    .getPath())) {
                RecentFolderManager manager = RecentFolderManager.getInstance();
                // An existing folder (exists checks its path) is reopened;
                // otherwise the toast and removal below run.
                if (pFileItem.exists() && pFileItem.isFolder()) {
                    browser.getSearchHelper().updateViewMode();
                    browser.getSearchHelper()
                            .showNode((LocalFileNode) pFileItem);
                    return;
                }
                // refreshList runs after removeRecent, so the list is rebuilt once the record is
                // gone.
                Toast.makeText(context, context.getText(R.string.public_fileNotExist),
                        Toast.LENGTH_SHORT).show();
                // 从"最近"中删除该文件夹
                manager.removeRecent(pFileItem.getPath());
                browser.getSearchHelper().refreshList();
            } else {
                browser.getSearchHelper().showNode((LocalFileNode) pFileItem);
            }
        } else {
            // The flag is static and so shared by every FileListHandler. It is cleared before any
            // check, so a single file click consumes it whatever the outcome.
            if (pendingForumUpload) {
                pendingForumUpload = false;
                // 上传附件大小限制 5M
                if (new File(pFileItem.getPath()).length() > 5 * 1024 * 1024) {
                    // Files over 5 * 1024 * 1024 = 5,242,880 bytes are refused and the activity
                    // closes with no result; a file of exactly 5,242,880 bytes goes on to the
                    // copy.
                    Toast.makeText(
                            browser.getActivity().getApplicationContext(),
                            browser.getActivity().getString(
                                    R.string.public_forum_not_support_big_attachment),
                            Toast.LENGTH_SHORT).show();
                    browser.getActivity().finish();
                } else {
                    // The launching intent is reused as the result, and its data is replaced with
                    // the copy's location only when the copy succeeds.
                    Intent getIntent = browser.getActivity().getIntent();
                    String filePath = getUploadPath(pFileItem.getPath());
                    boolean res = FileUtil.copyFile(pFileItem.getPath(),
                            filePath);
                    if (res) {
                        getIntent.setData(Uri.parse("file:///" + filePath));
                        browser.getActivity().setResult(Activity.RESULT_OK, getIntent);
                    } else {
                        // On a failed copy no result is set before the activity finishes.
                        Toast.makeText(
                                browser.getActivity()
                                        .getApplicationContext(),
                                browser.getActivity()
                                        .getString(
                                                R.string.public_forum_upload_error),
                                Toast.LENGTH_SHORT).show();
                    }
                    browser.getActivity().finish();
                }
            } else {
                browser.getSearchHelper().openItem(node, pos);
            }

        }
    }

    @Override
    public void onNavigate(String path, int sortType,
                           FileAttribute dataModel, String eventType) {
        // Stored before the page-type test, so it is kept even on page type 11, where the path and
        // layout are left alone.
        this.mode = sortType;
        if (browser.getPageType() == 11) {
            return;
        }
        // dataModel must be non-null here, since getPath is called on it directly.
        currentPath = dataModel.getPath();
        // Event types other than "root", "normal" and "recent_mode" change only mode and
        // currentPath; "recent_mode" switches to tab 7, which matches RecentFileHandler's type.
        if ("root".equals(eventType)) {
            applyRootLayout();
        } else if ("normal".equals(eventType)) {
            applyNormalLayout();
        } else if ("recent_mode".equals(eventType)){
            browser.getSearchHelper().switchTab(7);
        }
    }

    /**
     * The pin of a recent folder at the root: pinned folders are listed before the recent ones.
     */
    @Override
    public void onItemCheck(FileItem item, boolean check) {
        // Only local system items are handled. Unchecking does not delete the record but puts the
        // path back through addRecentFolder, and the node's thumbtack flag is set to match the
        // check.
        if (!(item instanceof LocalFileNode) || !item.isSystem()) {
            return;
        }
        if (check) {
            RecentFolderManager.getInstance().addPinned(item.getPath());
        } else {
            RecentFolderManager.getInstance().addRecentFolder(item.getPath());
        }
        ((LocalFileNode) item).data.setThumbtack(check);
    }

    @Override
    public void onClose() {
        browser.getActivity().finish();
    }

    /**
     * Not an override: this handler keeps the empty showDeleteMessage from BaseFileListener and
     * calls this method itself from onStartEdit.
     */
    public void showDeleteNotice(String desMsg) {
        String pre = context.getString(R.string.documentmanager_deleteDocument);
        browser.setKeyword(pre + desMsg);
    }

    @Override
    public void onStartEdit() {
        // Outside page type 11, a current folder that no longer exists on disk sends the list back
        // to root, and edit mode is not entered.
        if (browser.getPageType() != 11) {
            if (!new File(currentPath).exists()) {
                browser.getSearchHelper().resetToRoot();
                return;
            }
        }
        // Tab 2 matches DocumentDeleteHandler's type; the caption starts at "( 0 )" and the delete
        // button starts disabled.
        browser.getSearchHelper().switchTab(2);
        showDeleteNotice("( 0 )");
        browser.getDeleteButton().setEnabled(false);
    }

    @Override
    public void onResume() {
        int type = browser.getPageType();

        // The root marker, in any case, picks the root layout with a type other than 11; any
        // other value, including null, gets the normal one.
        if ("ROOT".equalsIgnoreCase(currentPath) && type != 11) {
            applyRootLayout();
        } else if (!"root".equals(currentPath) || type == 11) {
            applyNormalLayout();
        }
        // Page types 11 and 10 go through browser.onCreate and all others through onStart; select
        // mode is then switched off in every case.
        if(type==11 || type == 10){
            browser.onCreate();
        }else{
            browser.onStart();
        }
        browser.getSearchHelper().setSelectMode(false);
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Page type 11 keeps its current sort flag; other types get -1. Dates are off and sizes shown;
     * recent folders carry their pins.
     */
    protected void applyRootLayout() {
        if (browser.getPageType()!= 11) {
            browser.setSortFlag(-1);
        }
        browser.setBottomBarShown(true).setSortEnabled(false)
                .setFilterShown(false).setNavigationShown(false)
                .setCheckBoxVisible(false).setFileDateEnabled(false)
                .setFileSizeEnabled(false).setThumbtackVisible(true)
                .setPropertyShown(false).setFileItemShown(true)
                .setDateVisible(false).setCheckEnabled(false)
                .setSizeVisible(true).onRefresh();
    }

    protected void applyNormalLayout() {
        // The stored sort order returns with every normal layout, replacing the -1 flag the root
        // layout may have set.
        browser.setSortFlag(FileBrowserStore.getSortName());
        boolean isUpload = canUpload();
        // When canUpload is true, the filter, navigation and size column are hidden. In either
        // case dates and properties are shown, while search, sorting and checking are off, and
        // onRefresh runs last with all settings applied.
        browser.setBottomBarShown(true).setSortEnabled(false)
                .setFilterShown(!isUpload).setNavigationShown(!isUpload)
                .setCheckBoxVisible(false).setFileDateEnabled(true)
                .setFileSizeEnabled(true).setThumbtackVisible(false)
                .setPropertyShown(true).setSizeVisible(!isUpload)
                .setFileItemShown(true).setDateVisible(true)
                .setSearchEnabled(false).setCheckEnabled(false).onRefresh();
    }

}
