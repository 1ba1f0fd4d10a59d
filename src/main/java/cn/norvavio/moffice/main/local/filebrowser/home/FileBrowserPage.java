/*
 * Configures a file browser page that opens either at a folder passed in the launching intent or
 * at the default root, and maps the view setters onto flags of the shared file list view. Each
 * reload calls parseIntentExtras, which sets fileAttribute and rootNode and removes the extras, so
 * only the first reload after launch can use them. Once rootNode is set, updatePathGallery and
 * isAtRoot measure paths from that folder rather than from the global root. pageSize holds both
 * the view mode and the page type, and it changes the title and whether the property button is
 * enabled. Views and helpers are created lazily and kept in base-class fields.
 */
package cn.norvavio.moffice.main.local.filebrowser.home;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.main.local.filebrowser.search.ActionGuard;
import cn.norvavio.moffice.main.local.filebrowser.search.FileListBinder;
import cn.norvavio.moffice.main.local.filebrowser.search.PagerController;
import cn.norvavio.moffice.main.local.filebrowser.search.SearchBarAnimator;
import cn.norvavio.moffice.main.local.filebrowser.search.SearchController;
import cn.norvavio.moffice.main.local.filebrowser.search.SelectionActions;
import cn.norvavio.moffice.main.local.filebrowser.search.ToolbarController;
import cn.norvavio.moffice.other.PathItem2;
import cn.norvavio.moffice.other.StatusBarHelper;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.res.R;
import cn.norvavio.work.base.util.KeyboardUtils;

import java.io.File;
import java.util.ArrayList;

public class FileBrowserPage
        extends BaseFileBrowser {

    /**
     * Both fields are written only by parseIntentExtras; rootNode stays null unless the intent
     * carried a non-null file attribute.
     */
    private FileAttribute fileAttribute;
    private PathItem2 rootNode;

    public FileBrowserPage(final Activity activity) {
        super(activity, 10);
    }

    /**
     * Places the breadcrumb container in the navigation bar. Android refuses to add a view that
     * already has a parent, so this must run once, from getContentView.
     */
    private void attachContentView() {
        getNavigationBar().addView(getPathGalleryContainer());
    }

    /**
     * Returns true only when the extras hold a non-null FileAttribute. Any exception, for example
     * a null or empty attribute path, is swallowed and returns false, so reloadPath falls back to
     * the root.
     */
    private boolean parseIntentExtras() {
        try {
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle != null
                    && bundle.containsKey("ACTIVITY_BROWSER_FILE_ATTRIBUTE")) {
                fileAttribute = (FileAttribute) bundle
                        .getSerializable("ACTIVITY_BROWSER_FILE_ATTRIBUTE");
                if (fileAttribute == null) {
                    return false;
                }
                rootNode = new PathItem2();
                String pathName = bundle.getString("ACTIVITY_BROWSER_FILE_ROOT_PATH_NAME");
                rootNode.displayName = pathName == null ? "" : pathName;
                String path = fileAttribute.getPath();
                // Drops one trailing separator, so "/sdcard/Docs/" becomes "/sdcard/Docs". This
                // keeps the equality check in isAtRoot and the length-based cut in setPathFromRoot
                // consistent.
                if (path.charAt(path.length() - 1) == File.separatorChar) {
                    path = path.substring(0, path.length() - 1);
                }
                rootNode.path = path;
                String title = bundle.getString("ACTIVITY_BROWSER_FILE_TITLE");
                title = title == null ? "" : title;
                getCurDirView().setText(title);

                // Removing the extras makes a later reloadPath see no attribute, so a reload after
                // launch resets to the root instead of reopening the same folder.
                getActivity().getIntent().removeExtra("ACTIVITY_BROWSER_FILE_ATTRIBUTE");
                getActivity().getIntent().removeExtra("ACTIVITY_BROWSER_FILE_ROOT_PATH_NAME");
                getActivity().getIntent().removeExtra("ACTIVITY_BROWSER_FILE_TITLE");

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public BaseFileBrowser setSortMode(final int newState) {
        getFileListView().setSortFlag(newState);
        return this;
    }

    @Override
    public void updatePathGallery(FileItem fileItem) {
        if (rootNode == null) {
            PathGalleryUtils.setPath(pathGallery, getPathController().getCurrentPath(), getPathController
                    ().getCurrentTitle());
        } else {
            String current = getPathController().getCurrentPath();
            // Passing false adds no "PAD_OPEN_ROOT" crumb, so rootNode, named by the intent, is
            // the first crumb.
            PathGalleryUtils.setPathFromRoot(pathGallery, rootNode, current,
                    getPathController().getCurrentTitle(), false);
        }
    }

    @Override
    protected void reloadPath() {
        // Opens the intent's folder when parseIntentExtras succeeds; otherwise it resets to the
        // root.
        if (parseIntentExtras()) {
            getPathController().updateFolder(fileAttribute, null);
        } else {
            getPathController().resetToRoot();
        }
    }

    /**
     * Without rootNode the file operator decides. With rootNode, "/sdcard/Docs" is at root when
     * rootNode.path is "/sdcard/Docs", and an empty current path also counts as root.
     */
    public boolean isAtRoot() {
        if (rootNode == null) {
            return getPathController().fileOperator.isRoot();
        } else {
            String current = getPathController().getCurrentPath();
            return TextUtils.isEmpty(current) || current.equals(rootNode.path);
        }
    }

    @Override
    public BaseFileBrowser setTitleVisible3(boolean visible) {
        getBackHomeCloseButton().setVisibility(View.GONE);
        return this;
    }

    @Override
    public BaseFileBrowser setNavVisible(boolean visiable) {
        getFileListView().setFileItemSizeVisibility(visiable);
        return this;
    }

    @Override
    public void setViewMode(int i) {
        pageSize = i;
    }

    @Override
    public BaseFileBrowser setSearchBarVisible(boolean visible) {
        getFileListView().setFileItemDateVisibility(visible);
        return this;
    }

    @Override
    public FileBrowserView setSortFlag(final int newState) {
        return setSortMode(newState);
    }

    @Override
    public View createView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout
                    .public_filebrowser, null);
            rootView = StatusBarHelper.wrapInSystemWindowLayout(rootView);
        }
        return rootView;
    }

    @Override
    public BaseFileBrowser setBottomPanelVisible(boolean visible) {
        if(pageSize==12){
            getFileListView().setFileItemPropertyButtonEnabled(false);
        }else{
            getFileListView().setFileItemPropertyButtonEnabled(visible);
        }
        return this;
    }

    @Override
    public BaseFileBrowser setPathVisible(boolean visible) {
        // Enables the item check boxes; setCheckBoxVisible delegates here.
        getFileListView().setFileItemCheckBoxEnabled(visible);
        return this;
    }

    @Override
    public BaseFileBrowser setDeleteVisible(boolean visible) {
        // Makes items clickable; setFileItemShown delegates here.
        getFileListView().setFileItemClickable(visible);
        return this;
    }

    @Override
    protected void initSearchBarViews() {
        rootView.findViewById(R.id.search_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(view);
                searchInput.setText("");
                getFileListView().setAdapterKeyWord("");
                getPathController().updateViewMode();
            }
        });
    }

    @Override
    public BaseFileBrowser setForegroundVisible(boolean visible) {
        getFileListView().setThumbtackCheckBoxEnabled(visible);
        return this;
    }

    @Override
    public void refreshCurrentList() {
        super.refreshCurrentList();
    }

    @Override
    public FileBrowserView setFilterShown(boolean visiable) {
        getSearchButton().setVisibility(visibilityOf(visiable));
        return this;
    }

    @Override
    protected void initListeners() {
        transitionHelper = new SearchBarAnimator(this);
        panelController = new ActionGuard(this);
        finderProvider = new SearchController(this);
        sortListenerFactory = new ToolbarController(this);
        selectionActions = new SelectionActions(this);
        pendingPanel = new PagerController(this);
        selectionManager = new FileListBinder(this);
    }

    @Override
    public FileBrowserView setNavigationShown(boolean visible) {
        getMoreButton().setVisibility(visibilityOf(visible));
        return this;
    }

    @Override
    protected void initData() {
        closeListener = new FinishClickListener();
        historyListener = new CancelClickListener();
    }

    @Override
    public View getContentView() {
        View view = getRootView();
        initFooter(); // 初始化FileListView
        attachContentView();
        getUpDirButton();
        getBackHomeCloseButton();
        getDeleteButton();
        getCurDirView();
        getSearchButton();
        getMoreButton();
        getMoreMenu();
        return view;
    }

    @Override
    public FileBrowserView setFileItemShown(boolean visiable) {
        return setDeleteVisible(visiable);
    }

    @Override
    protected void initAdapters() {
        if (getPageType() == 10) {
            getCurDirView().setText(getActivity().getString(R.string.documentmanager_open_folders));
        } else if (pageSize == 12 || pageSize == 13 || pageSize == 15) {
            getCurDirView().setText(getActivity().getString(R.string.public_insert));
        }
    }

    @Override
    public FileBrowserView setPropertyShown(boolean enabled) {
        return setBottomPanelVisible(enabled);
    }

    @Override
    protected void initFooter() {
        if (fileListViews == null) {
            fileListViews = new ArrayList<>();
            fileItemGroups = new ArrayList<>();
            fileListView = getFileListView();
            fileListViews.add(fileListView);
        }
    }

    /**
     * Finds the up-directory button on first call and attaches closeListener then; later changes
     * to closeListener do not reach the button.
     */
    public ImageView getUpDirButton() {
        if (imageView == null) {
            imageView = (ImageView) rootView.findViewById(R.id.up_dir);
            imageView.setOnClickListener(closeListener);
        }
        return imageView;
    }

    @Override
    public FileBrowserView setThumbtackVisible(boolean visible) {
        return setForegroundVisible(visible);
    }

    @Override
    public FileBrowserView setFileSizeEnabled(boolean visible) {
        return setNavVisible(visible);
    }

    public void refreshList2() {
        getPathController().refreshList();
    }

    @Override
    public int getPageType() {
        return pageSize;
    }

    @Override
    public FileBrowserView setFileDateEnabled(boolean enabled) {
        return setSearchBarVisible(enabled);
    }

    @Override
    public FileBrowserView setCheckBoxVisible(boolean enabled) {
        return setPathVisible(enabled);
    }

    @Override
    public FileBrowserView setBottomBarShown(boolean visiable) {
        return setTitleVisible3(visiable);
    }
}
