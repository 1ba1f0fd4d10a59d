/*
 * Builds and drives the tablet file browser page. It lazily inflates a root layout, title bar,
 * split lines, path breadcrumb and file list, and picks the insert-mode layouts when editable is
 * set. Navigation calls such as openFileItem, backToFileItem and onItemClick first rebuild the
 * breadcrumb from the controller's current name and path, then move the KCustomFileListView. Many
 * interface setters only forward to another setter that toggles a view or a list-item option. A
 * start folder can be handed in through setArguments: release consumes it once to reload that
 * folder and root the breadcrumb there, and otherwise resets to the root.
 */
package cn.norvavio.moffice.main.local.filebrowser.alldocs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.norvavio.moffice.main.local.filebrowser.home.FileBrowserView;
import cn.norvavio.moffice.main.local.filebrowser.home.PathGalleryUtils;
import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.main.local.filebrowser.panel.ItemSelectionBinder;
import cn.norvavio.moffice.main.local.filebrowser.panel.MorePopupController;
import cn.norvavio.moffice.main.local.filebrowser.panel.SeekerFactory;
import cn.norvavio.moffice.other.Define;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.other.OfficeProcessManager;
import cn.norvavio.moffice.other.PathGallery;
import cn.norvavio.moffice.other.PathItem2;
import cn.norvavio.moffice.other.StatusBarHelper;
import cn.norvavio.moffice.other.ThemeColors;
import cn.norvavio.moffice.other.contextmenu.OrientationActivity.OrientationListener;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.res.R;

import java.io.File;
import java.util.ArrayList;

public class PadFileBrowserPage extends BaseFileBrowser
{
    private ViewGroup pathGalleryContainer;
    private PathGallery pathGallery;
    /**
     * Returned by getPageType and compared with 12 in setFlagEnabled; the constructor sets it to
     * 10.
     */
    protected int sortMode;
    private ImageView backButton;
    /**
     * Breadcrumb root built by consumeArguments; while it is null, updatePathGallery shows the
     * controller's path without a root.
     */
    private PathItem2 rootPathInfo;
    /**
     * Bundle given through setArguments; consumeArguments reads its start-folder keys and then
     * removes them.
     */
    private Bundle arguments;
    private FileAttribute fileAttribute;
    /**
     * Title area inside the title bar, assigned in getTitleBar, so setFilterEnabled needs the
     * title bar built first.
     */
    private ViewGroup titleView;

    /**
     * Orientation listener installed as contextMenu by initListeners; both callbacks ignore the
     * orientation they receive.
     */
    private class ContextMenuStub implements OrientationListener
    {
        @Override
        public void onOrientationChanged(int orientation){}

        @Override
        public void onOrientationSettled(int orientation){}
    }

    /**
     * Attached to the title-bar back button by getBackButton; a click only calls the controller's
     * refreshList.
     */
    public class BackClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View paramView){
            PadFileBrowserPage.this.getController().refreshList();
        }
    }

    public PadFileBrowserPage(Activity activity)
    {
        super(activity);
        this.sortMode = 10;
    }

    /**
     * Called from release. When consumeArguments yields a start folder, the controller refreshes
     * to that attribute; otherwise, including later calls once the keys are gone, it resets to the
     * root.
     */
    private void loadFileList()
    {
        if(consumeArguments())
        {
            getController().refreshPath(fileAttribute, null);
        }
        else
        {
            getController().resetToRoot();
        }
    }

    // Takes the start folder passed in the arguments once, then removes it from the bundle.
    private boolean consumeArguments()
    {
        boolean consumed;
        consumed = true;
        try{
            // A missing bundle or key yields false and leaves rootPathInfo untouched.
            if (arguments == null || !arguments.containsKey("AC_HOME_TAB_FILEBROWSER_FILE_ATTRIBUTE")) {
                consumed = false;
            } else {
                fileAttribute = (FileAttribute)arguments.getSerializable("AC_HOME_TAB_FILEBROWSER_FILE_ATTRIBUTE");
                if (fileAttribute == null) {
                    consumed = false;
                } else {
                    rootPathInfo = new PathItem2();
                    String name = arguments.getString("AC_HOME_TAB_FILEBROWSER_FILE_ROOT_PATH_NAME");
                    if (name != null) {
                        rootPathInfo.displayName = name;
                    } else {
                        rootPathInfo.displayName = "";
                    }
                    // One trailing separator is dropped, e.g. "/sdcard/Docs/" becomes
                    // "/sdcard/Docs"; an empty or null path throws here and the catch returns
                    // false.
                    name = fileAttribute.getPath();
                    if (name.charAt(name.length() - 1) == File.separatorChar) {
                        name = name.substring(0, name.length() - 1);
                    }
                    rootPathInfo.path = name;
                    // Removing both keys makes the arguments one-shot: a second call finds no key
                    // and returns false.
                    arguments.remove("AC_HOME_TAB_FILEBROWSER_FILE_ATTRIBUTE");
                    arguments.remove("AC_HOME_TAB_FILEBROWSER_FILE_ROOT_PATH_NAME");
                    return consumed;
                }
            }
        }catch(Exception e){
            // Any exception during the read yields false, so loadFileList falls back to
            // resetToRoot.
            return false;
        }
        return consumed;
    }

    @Override
    protected void initData()
    {
        // itemFactory must exist before the first getFileListView call, which binds it to the list
        // view.
        itemFactory = new ItemSelectionBinder(this);
        filterHelper = new MorePopupController(this);
        finderHelper = new SeekerFactory(this);
    }

    /**
     * Builds the view tree once and in order. The root must be inflated before the roaming bar,
     * title bar and bottom line are looked up in it. The title bar must exist before
     * initSplitLines reads pathContainer.
     */
    private ViewGroup ensureRootView(){
        if (rootView == null) {
            getRootView();
            getRoamingTipsBar();
            getTitleBar();
            initSplitLines();
            initBottomBar();
            getDeleteBottomLine();
        }
        return rootView;
    }

    /**
     * Looks up the back button in the title bar on first use and attaches BackClickListener;
     * getTitleBar calls it only in editable mode, after pathContainer is set.
     */
    private View getBackButton(){
        if(backButton == null )
        {
            backButton = (ImageView)pathContainer.findViewById(R.id.back);
            backButton.setOnClickListener(new BackClickListener());
        }
        return backButton;
    }

    private void initSplitLines(){
        if(normalTopSplitLine == null)
        {
            // The split lines live in the title bar. setReadOnly and setDeleteSplitLinesVisible
            // toggle them, so this must run before either is called.
            normalTopSplitLine = pathContainer.findViewById(R.id.normal_mode_top_SplitLine);
        }
        if(deleteTopSplitLine == null)
        {
            deleteTopSplitLine = pathContainer.findViewById(R.id.delete_mode_top_SplitLine);
        }
    }

    @Override
    public FileBrowserView setSearchVisible(boolean visible){
        // Forwards to setDeleteSplitLinesVisible, so it toggles the delete-mode split lines.
        return setDeleteSplitLinesVisible(visible);
    }

    @Override
    public FileBrowserView setSearchShown(boolean shown){
        // Forwards to setReadOnly, which toggles the normal-mode top split line.
        return setReadOnly(shown);
    }

    @Override
    public void setFilterEnabled(boolean enabled){
        titleView.setVisibility(toVisibility(enabled));
    }

    @Override
    public void setNavigationEnabled(boolean enabled){
        int visibility = toVisibility(enabled);
        // listContainer is only looked up when the page is not editable, so in editable mode this
        // call changes nothing.
        if(!editable)
        {
            listContainer.setVisibility(visibility);
        }
    }

    @Override
    public FileBrowserView setSizeVisible(boolean visable){
        // Forwards to setShowContent, which shows or hides the path gallery container.
        return setShowContent(visable);
    }

    @Override
    public BaseFileBrowser setSortMode(int sort){
        // Only passes the value to the list view; the sortMode field keeps its value.
        getFileListView().setSortFlag(sort);
        return this;
    }

    @Override
    public BaseFileBrowser setSearchKeyword(String key){
        // Both views are looked up inside the delete button on each call; a lookup that returns
        // null is skipped.
        ImageView searchIconResID = (ImageView)getDeleteButton().findViewById(R.id.img_delete);
        Button searchStringResID = (Button)getDeleteButton().findViewById(R.id.delete);
        if(searchStringResID != null)
        {
            searchStringResID.setText(key);
        }
        if(searchIconResID != null)
        {
            searchIconResID.setImageResource(R.drawable.phone_documents_filebrowser_delete);
        }
        return this;
    }

    public void setArguments(Bundle args){
        // Must be set before release for a start folder to be used; consumeArguments later removes
        // keys from this same bundle.
        arguments = args;
    }

    @Override
    public void openFileItem(FileItem filePath){
        // Runs onResume, then rebuilds the breadcrumb before the list enters filePath.
        onResume();
        updatePathGallery(filePath);
        getFileListView().enterDirectory(filePath);
    }

    @Override
    public KCustomFileListView getFileListView(){
        // The first call forces the whole view tree to be built and binds itemFactory to the list;
        // later calls return the cached view.
        if (fileListView == null) {
            fileListView = (KCustomFileListView)ensureRootView().findViewById(R.id.filelist);
            itemFactory.bindListView(fileListView);
        }
        return fileListView;
    }

    @Override
    public void onBackPressed(){
        // Reads the fields directly, so normalTopSplitLine and fileListView must already be set by
        // ensureRootView and getFileListView.
        normalTopSplitLine.setVisibility(View.GONE);
        fileListView.resetDisplayList();
        onRefresh();
    }

    @Override
    public void hideLoading(){
        // Replaces any content in the navigation bar with the path gallery container, creating the
        // container on first use.
        getNavigationBar().removeAllViews();
        getNavigationBar().addView(getPathGalleryView());
        // fileListViews is filled only once, with the single list view; later calls keep the same
        // list.
        if(fileListViews == null)
        {
            fileListViews = new ArrayList();
            fileListViews.add(getFileListView());
        }
    }

    @Override
    public BaseFileBrowser setReadOnly(boolean enabled){
        normalTopSplitLine.setVisibility(toVisibility(enabled));
        return this;
    }

    /**
     * Nothing is built here; views come lazily through ensureRootView.
     */
    @Override
    protected void initLayout(){}

    @Override
    public void backToFileItem(FileItem filePath){
        // Same sequence as openFileItem, but the list steps back to filePath with backDirectory.
        onResume();
        updatePathGallery(filePath);
        getFileListView().backDirectory(filePath);
    }

    @Override
    public BaseFileBrowser setDeleteSplitLinesVisible(boolean visable){
        // deleteBottomSplitLine comes from getDeleteBottomLine, so ensureRootView must have run
        // first.
        deleteTopSplitLine.setVisibility(toVisibility(visable));
        deleteBottomSplitLine.setVisibility(toVisibility(visable));

        return this;
    }

    @Override
    public FileBrowserView setKeyword(String key){
        return setSearchKeyword(key);
    }

    @Override
    protected void initListeners(){
        contextMenu = (OrientationListener) new ContextMenuStub();
    }

    /**
     * Reads the controller's current name and path, not filePath. With a root from
     * consumeArguments the gallery is laid out from that root and its display name; otherwise only
     * the controller's path is used.
     */
    public void updatePathGallery(FileItem filePath){
        if(rootPathInfo == null)
        {
            PathGalleryUtils.setPath(pathGallery, controller.getCurrentName(), controller.getCurrentPath());
        }
        else
        {
            PathGalleryUtils.setPathFromRoot(pathGallery, rootPathInfo, controller.getCurrentName(), controller.getCurrentPath(), true);
        }
    }

    @Override
    public BaseFileBrowser setSortable(boolean enabled){
        // Toggles file-size visibility on the list items.
        getFileListView().setFileItemSizeVisibility(enabled);
        return this;
    }

    @Override
    public FileBrowserView setSortFlag(int sort){
        // Chain: setSortFlag to setSortMode to the list view's setSortFlag.
        return setSortMode(sort);
    }

    @Override
    public void onItemClick(FileItem filePath){
        // A null item refreshes the whole current listing; otherwise the breadcrumb is rebuilt and
        // only that item is refreshed.
        if(filePath == null)
        {
            getFileListView().refreshCurrent();
        }
        else
        {
            updatePathGallery(filePath);
            getFileListView().refreshItem(filePath);
        }
        // The highlight is cleared with -1 in both cases.
        setHighlightPosition(-1);
    }

    @Override
    public View createContentView(){
        // The first call builds the views and shows the file menu; later calls return the existing
        // root and leave the menu alone.
        if (rootView == null) {
            ensureRootView();
            showFileMenu();
        }
        return rootView;
    }

    @Override
    public BaseFileBrowser setLoadingVisible(boolean visable){
        // Toggles the file-date display on the list items.
        getFileListView().setFileItemDateVisibility(visable);
        return this;
    }

    @Override
    public void onItemLongClick(FileItem filePath){
        // A long press hands the item to the list's setCheckChangeItem.
        getFileListView().setCheckChangeItem(filePath);
    }

    @Override
    public View getRootView(){
        if (rootView == null) {
            // Editable pages inflate the insert layout. With a null parent the view stays
            // unattached until the caller adds it.
            rootView = (ViewGroup)LayoutInflater.from(getActivity()).inflate((editable ? R.layout.pad_home_filebrowser_insert : R.layout.pad_home_filebrowser), null);
        }
        return rootView;
    }

    @Override
    public BaseFileBrowser setFlagEnabled(boolean enabled){
        int sortMode = this.sortMode;
        boolean flag = false;
        // When sortMode is 12 the property button is disabled whatever the argument says, e.g.
        // enabled true gives false; with the constructor's 10 the argument passes through.
        if (sortMode == 12 ? true : false) enabled = flag;

        getFileListView().setFileItemPropertyButtonEnabled(enabled);

        return this;
    }

    public View getRoamingTipsBar(){
        // Only looked up on pages that are not editable; in editable mode listContainer stays
        // null.
        if ((!editable) && (listContainer == null)) {
            listContainer = (ViewGroup)rootView.findViewById(R.id.roaming_tips_bar);
            // The empty listener makes the bar clickable, so taps on it are consumed and do
            // nothing.
            listContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView)
                {
                }
            });
        }
        return listContainer;
    }

    public BaseFileBrowser setShowIcon(boolean visable){
        getFileListView().setFileItemCheckBoxEnabled(visable);
        return this;
    }

    public ViewGroup getTitleBar(){
        if (pathContainer == null) {
            pathContainer = (ViewGroup)rootView.findViewById(R.id.title_bar);
            // The title bar layout is inflated into pathContainer and attached there, so the nav
            // bar and title are found through pathContainer next.
            LayoutInflater.from(getActivity()).inflate((editable ? R.layout.pad_home_filebrowser_insert_titlebar : R.layout.pad_home_filebrowser_titlebar), pathContainer);
            bottomContainer = (ViewGroup)pathContainer.findViewById(R.id.pad_home_title_nav_bar);
            titleView = (ViewGroup)pathContainer.findViewById(R.id.pad_home_fb_title);
            if (editable){
                getBackButton();
                View titlebarView = pathContainer.findViewById(R.id.titlebarContainer);
                // Editable pages take their title bar and delete bar backgrounds from the current
                // app ID.
                Define.AppID id = OfficeProcessManager.getAppID();
                titlebarView.setBackgroundResource(ThemeColors.getTitlebarBg(id));
                // On MIUI V6 or 7 the delete bar background is cleared with 0 instead of themed.
                if(StatusBarHelper.isMiuiV6Or7())
                {
                    getDeleteBar().setBackgroundResource(0);
                }
                else
                {
                    getDeleteBar().setBackgroundResource(ThemeColors.getTitlebarBg(id));
                }

                StatusBarHelper.applyStatusBarPadding(titlebarView);
            }
        }
        return pathContainer;
    }

    @Override
    public BaseFileBrowser setShowHeader(boolean enabled){
        getFileListView().setFileItemClickable(enabled);
        return this;
    }

    public View getDeleteBottomLine(){
        if (deleteBottomSplitLine == null) {
            // Found in rootView, unlike the top split lines, which are found in the title bar.
            deleteBottomSplitLine = rootView.findViewById(R.id.delete_mode_bottom_SplitLine);
        }
        return deleteBottomSplitLine;
    }

    @Override
    public FileBrowserView setFilterShown(boolean shown){
        // Ignores its argument and returns this; setNavigationShown does the same.
        return this;
    }

    @Override
    public FileBrowserView setNavigationShown(boolean shown){
        return this;
    }

    @Override
    public void release(){
        // Re-runs onCreate and saves the list's highlight. It then reloads the start folder or the
        // root and calls popDirectory. Restoring the saved value afterwards keeps the highlight
        // across the reload.
        onCreate();
        int highlight = getFileListView().getFileItemHighlight();
        loadFileList();
        getFileListView().popDirectory();
        setHighlightPosition(highlight);
    }

    public ViewGroup getPathGalleryView(){
        if(pathGalleryContainer == null)
        {
            // Built once; the editable flag picks the insert variant of the gallery layout.
            pathGalleryContainer = (ViewGroup)LayoutInflater.from(getActivity()).inflate((editable ? R.layout.pad_home_path_gallery_for_insert : R.layout.pad_home_path_gallery_container), null);
            pathGallery = (PathGallery)pathGalleryContainer.findViewById(R.id.path_gallery);
            pathGallery.setPathItemClickListener(new PathGallery.PathItemClickListener()
            {
                @Override
                public void onPathItemClick(int index, PathItem2 object)
                {
                    // Tapping a breadcrumb updates the view mode before the controller opens the
                    // node at that index.
                    PadFileBrowserPage.this.controller.updateViewMode();
                    PadFileBrowserPage.this.controller.openNode(index, object);
                }
            });
            // The first path comes from the controller alone, without rootPathInfo.
            PathGalleryUtils.setPath(pathGallery, controller.getCurrentName(), controller.getCurrentPath());
        }
        return pathGalleryContainer;
    }

    public FileBrowserView setShowFileItem(boolean shown){
        return setShowHeader(shown);
    }

    @Override
    public FileBrowserView setPropertyShown(boolean shown){
        return setFlagEnabled(shown);
    }

    @Override
    public void onShowView(){
        hideFileMenu();
    }

    @Override
    public FileBrowserView setThumbtackVisible(boolean visable){
        return setShowDivider(visable);
    }

    @Override
    public FileBrowserView setFileSizeEnabled(boolean enabled){
        return setSortable(enabled);
    }

    @Override
    public int getPageType(){
        // Returns the sortMode field, 10 from the constructor.
        return sortMode;
    }

    @Override
    public FileBrowserView setFileDateEnabled(boolean enabled){
        return setLoadingVisible(enabled);
    }

    @Override
    public FileBrowserView setCheckBoxVisible(boolean visable){
        return setShowIcon(visable);
    }

    @Override
    public BaseFileBrowser setShowDivider(boolean enabled){
        getFileListView().setThumbtackCheckBoxEnabled(enabled);
        return this;
    }

    @Override
    public void refreshSort(boolean enabled){
        onResume();
        // Uses the fileListView field, so getFileListView must have run first.
        fileListView.refreshList(enabled);
    }

    @Override
    public void setShowNavigation(boolean shown){
        // true hides the file menu and false shows it.
        if(shown)
        {
            hideFileMenu();
        }
        else
        {
            showFileMenu();
        }
    }

    @Override
    public void resetList(){
        getFileListView().refreshAdapterState();
    }

    @Override
    public BaseFileBrowser setShowContent(boolean visable){
        // Creates the path gallery container if needed before its visibility changes.
        getPathGalleryView().setVisibility(toVisibility(visable));
        return this;
    }
}
