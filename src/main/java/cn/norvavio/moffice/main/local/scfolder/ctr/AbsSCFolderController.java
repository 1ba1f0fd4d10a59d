/*
 * Runs a folder browser screen. It keeps a PathStack of folder keys and sends every enter, back or
 * refresh request through navigate. navigate updates the stack, looks up the folder's FileItem,
 * passes it to SCFileListMgr and then calls onFolderChanged. Construction order matters: init
 * first creates SCFileListMgr, which reaches getRootView through getBrowserLayout, so the layout
 * is already inflated (and a refresh is queued) before bindViews, bindButtons and the first
 * navigate run. Subclasses supply the layout, view binding, starting folder and edit-mode
 * handling, and those hooks are called from this constructor.
 */
package cn.norvavio.moffice.main.local.scfolder.ctr;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.norvavio.moffice.main.local.scfolder.SCFolderManager;
import cn.norvavio.moffice.main.local.scfolder.SCFolderUtils;
import cn.norvavio.moffice.main.local.scfolder.ctr.SCFileListMgr.DirectoryAction;
import cn.norvavio.moffice.main.local.scfolder.b.ButtonListeners;
import cn.norvavio.moffice.other.CharSequenceUtils;
import cn.norvavio.moffice.other.Define;
import cn.norvavio.moffice.other.UILanguage;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.res.R;

public abstract class AbsSCFolderController {

    /**
     * Mode values shared with SCFileListMgr.setMode; any other value only logs a warning there.
     */
    public static int MODE_NORMAL = 0;
    public static int MODE_SELECT = 1;
    private SCFileListMgr fileListMgr;
    private ButtonListeners listeners;
    private final Activity activity;
    private SCFolderManager catalogs;
    protected Button exitDeleteButton; //退出删除
    protected Button selectAllButton; //全选
    protected View deleteSeveralButton; //删除
    private View topBarNormal;
    private View topBarDelete;
    private View bottomBarDelete;
    private ViewGroup browserLayout;
    private TextView deleteCountText;
    private View rootView;
    /**
     * Tracks the current mode for onBackPressed and getMode; it is assigned last in
     * enterDeleteMode and enterNormalMode.
     */
    private int mode;
    /**
     * Bottom-to-top history of visited folder keys; a size of one means the screen is at its first
     * folder.
     */
    private PathStack history = new PathStack();
    /**
     * Holds the empty-catalog message while it is shown, and is null otherwise, so showEmptyLayout
     * adds it at most once.
     */
    private View emptyLayout;


    public AbsSCFolderController(Activity activity) {
        this.activity = activity;
        init();
    }


    /**
     * Listeners must exist before bindButtons attaches them, and bindViews must run before
     * bindButtons so that buttons a subclass already found are reused rather than looked up again.
     */
    private void init() {
        fileListMgr = new SCFileListMgr(this);
        listeners = new ButtonListeners(this);
        catalogs = new SCFolderManager(getActivity());
        bindViews(getRootView());
        bindButtons(); // 全选 删除
        navigate(getInitialFolder(), DirectoryAction.Refresh);
    }


    /**
     * Each button is looked up only if bindViews did not already set it; all three get their click
     * handlers here.
     */
    private void bindButtons() {
        if (exitDeleteButton == null) {
            exitDeleteButton = (Button) getRootView().findViewById(R.id.home_scf_exit_delete);
        }
        exitDeleteButton.setOnClickListener(listeners.createActionListener());
        if (selectAllButton == null) {
            selectAllButton = (Button) getRootView().findViewById(R.id.home_scf_select_all);
        }
        selectAllButton.setOnClickListener(listeners.createSelectAllListener());
        if (deleteSeveralButton == null) {
            deleteSeveralButton = getRootView().findViewById(R.id.scf_delete_several);
        }
        deleteSeveralButton.setOnClickListener(new DeleteClickListener());
    }


    protected abstract void bindViews(View root);


    protected abstract String getInitialFolder();


    private void showEmptyLayout() {
        // The message layout is picked from the UI language: the Chinese variant when
        // Define.uiLanguage is Chinese, the English one otherwise.
        int layoutId =
                UILanguage.UILanguage_chinese == Define.uiLanguage ? R.layout.phone_home_scf_empty_layout_zh : R.layout.phone_home_scf_empty_layout_en;

        if (emptyLayout == null) {
            // Inflated unattached, so that emptyLayout is the message itself (attached, inflate
            // returns the browser layout, which hideEmptyLayout could not remove).
            emptyLayout =
                    LayoutInflater.from(getActivity()).inflate(layoutId, getBrowserLayout(), false);
            getBrowserLayout().addView(emptyLayout);
        }
    }


    private void hideEmptyLayout() {
        if (emptyLayout != null) {
            getBrowserLayout().removeView(emptyLayout);
            emptyLayout = null;
        }
    }


    public void refresh() {
        fileListMgr.refresh();
    }


    /**
     * Appends the count to the delete label; for example 3 gives the label text followed by "( 3
     * )".
     */
    public void setDeleteCount(int selected) {
        if (deleteCountText == null) {
            deleteCountText = (TextView) getRootView().findViewById(R.id.scf_delete_text);
        }
        String text = activity.getString(R.string.documentmanager_deleteDocument);
        deleteCountText.setText(text + "( " + selected + " )");
    }


    public void enter(String key) {
        navigate(key, DirectoryAction.Enter);
    }


    protected void setDeleteBarVisible(boolean visible) {
        int v = visible ? View.VISIBLE : View.GONE;
        getTopBarDelete().setVisibility(v);
    }


    public void onDataChanged() {
        fileListMgr.onDataChanged();
    }


    protected abstract void onFolderChanged(String key);


    /**
     * Stores the new sort flag on the list view, then re-lists and refreshes the current folder so
     * the order takes effect at once.
     */
    public void sortBy(int sortType) {
        fileListMgr.getFileListView().setSortFlag(sortType);
        fileListMgr.getFileListView().refreshList(false);
        fileListMgr.getFileListView().refreshCurrent();
    }


    public void back(String key) {
        navigate(key, DirectoryAction.Back);
    }


    protected void setTopBarVisible(boolean visible) {
        if (topBarNormal == null) {
            topBarNormal = getRootView().findViewById(R.id.home_scf_top_bar_normal);
        }
        int v = visible ? View.VISIBLE : View.GONE;
        topBarNormal.setVisibility(v);
    }


    /**
     * Inflates the layout on first use only, so every view lookup in this class goes to the same
     * tree.
     */
    public View getRootView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(getLayoutRes(), null);
            // The refresh is posted rather than run directly because this first call happens
            // during construction, before the starting folder is loaded; the posted refresh runs
            // after the current message finishes.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
        return rootView;
    }


    protected abstract int getLayoutRes();


    protected abstract void setEditMode(boolean editMode);


    protected void setDeleteBottomBarVisible(boolean visible) {
        if (bottomBarDelete == null) {
            bottomBarDelete =
                    getRootView().findViewById(R.id.scf_bottom_bar_delete_mode_layout);
        }
        bottomBarDelete.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    protected View getTopBarDelete() {
        if (topBarDelete == null) {
            topBarDelete = getRootView().findViewById(R.id.home_scf_top_bar_delete);
        }
        return topBarDelete;
    }


    public void setSelectAllEnabled(boolean enabled) {
        selectAllButton.setEnabled(enabled);
    }


    public void setDeleteEnabled(boolean enabled) {
        deleteSeveralButton.setEnabled(enabled);
    }


    public void showSelectAll() {
        selectAllButton.setText(R.string.public_selectAll);
    }


    public void showDeselectAll() {
        selectAllButton.setText(R.string.public_not_selectAll);
    }


    public ViewGroup getBrowserLayout() {
        if (browserLayout == null) {
            browserLayout = (ViewGroup) getRootView().findViewById(R.id.home_scf_browser_layout);
        }
        return browserLayout;
    }


    /**
     * A null key makes navigate pop one level.
     */
    public void goBack() {
        navigate(null, DirectoryAction.Back);
    }


    /**
     * Shows the delete bars, switches the list to checkboxes, then lets the subclass react;
     * enterNormalMode undoes each step in the same order.
     */
    public void enterDeleteMode() {
        setDeleteBarVisible(true);
        setTopBarVisible(false);
        setDeleteBottomBarVisible(true);
        fileListMgr.setMode(MODE_SELECT);
        setEditMode(true);
        mode = MODE_SELECT;
    }


    public void enterNormalMode() {
        setDeleteBarVisible(false);
        setTopBarVisible(true);
        setDeleteBottomBarVisible(false);
        fileListMgr.setMode(MODE_NORMAL);
        setEditMode(false);
        mode = MODE_NORMAL;
    }


    public int getMode() {
        return mode;
    }


    /**
     * Leaving select mode takes priority. After that, any stack size other than one goes back a
     * level. With a single entry it returns false so the caller decides, for example by finishing
     * the screen.
     */
    public boolean onBackPressed() {
        if (MODE_SELECT == getMode()) {
            enterNormalMode();
            return true;
        } else if (1 != history.size()) {
            goBack();
            return true;
        } else {
            return false;
        }
    }


    public void refreshAdapter() {
        fileListMgr.getFileListView().refreshAdapter();
    }


    public void clearItemHighlight() {
        fileListMgr.getFileListView().clearItemHighlight();
    }


    public Activity getActivity() {
        return activity;
    }


    /**
     * Synchronized so that history changes and the matching list load happen as one step.
     */
    private synchronized void navigate(String key, DirectoryAction directory) {
        switch (directory) {
            case Refresh:
                // Refresh pushes its key only into an empty history, so the starting folder
                // becomes the bottom entry and later refreshes do not grow the stack.
                if (history.isEmpty()) {
                    history.push(key);
                }
                break;
            case Enter:
                String peek = history.peek();
                // Entering the folder already on top, or a null or empty key, is ignored, which
                // prevents duplicate entries from repeated clicks.
                if (peek != null && peek.equals(key) || CharSequenceUtils.isNullOrEmpty(key)) {
                    return;
                }
                history.push(key);
                break;
            case Back:
                // With no key, back pops one entry and reloads the new top. With a key, it unwinds
                // to that entry, or yields null if the key is not in the history.
                if (CharSequenceUtils.isNullOrEmpty(key)) {
                    history.pop();
                    key = history.peek();
                } else {
                    key = history.popUntil(key);
                }
                break;
            default:
                key = null;
                break;
        }
        // A null key (empty history, unknown target or a null starting folder) loads nothing and
        // leaves the screen unchanged.
        if (key != null) {
            FileItem dir = SCFolderUtils.getFolderItem(getActivity(), catalogs, key);
            // Only the special catalog shows the empty message, and only when its item is missing
            // or has no children.
            if ("SPECIAL_FILE_CATALOG".equals(key)) {
                if (dir == null || dir.getChildren().length == 0) {
                    showEmptyLayout();
                } else {
                    hideEmptyLayout();
                }
            }
            fileListMgr.loadDirectory(dir, directory);
            onFolderChanged(key);
        }
    }


    public SCFolderManager getCatalogs() {
        return catalogs;
    }


    public String getCurrentKey() {
        return fileListMgr.getCurrentKey();
    }


    /**
     * Index 0 is the first folder visited and the last index is the current one.
     */
    protected String[] getHistory() {
        return history.toArray();
    }


    private class DeleteClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(android.view.View v) {
            fileListMgr.deleteCheckedItems();
        }
    }
}
