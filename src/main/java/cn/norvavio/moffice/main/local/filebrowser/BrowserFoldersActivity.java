/*
 * Hosts the folder-browsing screen, which uses a FileBrowserPage as its presenter. It tracks
 * orientation and sends onPageChanged and onPageLoaded back to back when the orientation changes.
 * The back key closes the screen at the root of mode 1; in restricted mode it closes every
 * activity on the ActivityStack. Otherwise the back key clears the search text and the adapter
 * keyword, then asks the path controller to go back, and finishes the screen when that returns
 * false. Pause saves the operator's action trace, and resume reloads the list when the screen is
 * ready.
 */
package cn.norvavio.moffice.main.local.filebrowser;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.norvavio.moffice.main.ActivityNavigator;
import cn.norvavio.moffice.main.framework.Page;
import cn.norvavio.moffice.main.local.filebrowser.home.FileBrowserPage;
import cn.norvavio.moffice.other.ActivityStack;
import cn.norvavio.moffice.other.util.PermissionUtil;

public class BrowserFoldersActivity extends BaseBrowserActivity {

    @Override
    protected Page newPresenter() {
        return new FileBrowserPage(this);
    }

    @Override
    protected Page getBasePresenter() {
        return getPage();
    }

    protected FileBrowserPage getPage() {
        // The cast holds because newPresenter always creates a FileBrowserPage.
        return (FileBrowserPage) presenter;
    }

    private int orientation;

    public int updateOrientation() {
        orientation = getResources().getConfiguration().orientation;
        return orientation;
    }

    public void refreshFileList()
    {
        // Asks the file operator to refresh with true; the returned item is not used.
        getPage().getPathController().fileOperator.refresh(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (ActivityNavigator.isHomeSwitchNeeded(this)) {
            return;
        }
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            getPage().onPageChanged(orientation);
            // Unlike the all-documents screen, both calls happen immediately, without waiting for
            // a layout pass.
            getPage().onPageLoaded(orientation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        newStyle = false;
        super.onCreate(savedInstanceState);
        orientation = updateOrientation();
    }

    @Override
    public void onDestroy() {
        // Search is reset before the base teardown, while the page is still reachable.
        getPage().getPathController().resetSearch();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is reported as unhandled while the path controller or its operator is
            // still missing.
            if (getPage().getPathController() == null || getPage().getPathController().fileOperator == null) {
                return false;
            }

            int state = getPage().getPathController().getCurrentFragment().getType();
            if (state == 1 && getPage().isAtRoot()) {
                // In restricted mode, leaving the root closes all activities on the stack, not
                // only this one.
                if (PermissionUtil.isRestrictedMode()) {
                    ActivityStack.getInstance().finishAll();
                } else {
                    finish();
                }
                return true;
            }
            // Every back press that was not a root exit ends here and returns true.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                //清空搜索框内容
                getPage().getSearchInput().setText("");
                //清空搜索框关键字
                getPage().getFileListView().setAdapterKeyWord("");
                // Up one folder, or out of search, delete selection or the recent folders; at
                // the root of a pick the screen closes.
                if (!getPage().getPathController().navigateBack()) {
                    finish();
                }
                return true;
            }
        }
        // Keys other than back fall through to the base handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return getPage().handleKey(keyCode, event);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unlike BaseBrowserFragment, the trace is saved at once on the UI thread rather than
        // after a delay.
        getPage().getPathController().fileOperator.saveActionTrace();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isReady(true))
            getPage().refreshCurrentList();
    }

}
