/*
 * Hosts an all-documents browser inside the shared browser fragment base. onCreate builds the
 * browser, records a file type passed in the fragment arguments, sets the view up and then hands
 * it to the inherited presenter field. The same argument is applied again whenever the fragment
 * becomes visible. A refresh broadcast reloads the search results and shows a not-found message
 * when none remain.
 */
package cn.norvavio.moffice.main.local.filebrowser;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import cn.norvavio.moffice.main.ActivityNavigator;
import cn.norvavio.moffice.main.local.filebrowser.dao.FileBrowserStore;
import cn.norvavio.moffice.main.local.filebrowser.alldocs.AllDocsFileBrowser;
import cn.norvavio.moffice.res.R;

public class FileBrowserFragment extends BaseBrowserFragment {
    private AllDocsFileBrowser allDocsBrowser;

    /**
     * The argument is read only when its key is present, and an out-of-range value such as 0 or 8
     * leaves the stored type as it was.
     */
    private void applyFileTypeArg() {
        if (getFragmentArguments() != null && getFragmentArguments().containsKey("ACTIVITY_ALLDOC_FILE_TYPE")) {
            int type = getFragmentArguments().getInt("ACTIVITY_ALLDOC_FILE_TYPE");
            /**
             * 类型值在 1-7 之间时才记录为选中的类型
             * **/
            if (type >= 1 && type <= 7) {
                FileBrowserStore.setLastSelectedType(type);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActivity() != null && ActivityNavigator.isHomeSwitchNeeded(getActivity())) {
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        allDocsBrowser = new AllDocsFileBrowser(getActivity());

        applyFileTypeArg();
        allDocsBrowser.initView();
        // presenter is assigned only after initView, so base-class code that uses it sees a view
        // that is already set up.
        presenter = allDocsBrowser;
    }

    @Override
    public void onDestroy() {
        allDocsBrowser.onShowView();

        super.onDestroy();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            applyFileTypeArg();
        }
        // The navigation flag passed on follows the hidden flag directly, so hiding the fragment
        // passes true.
        allDocsBrowser.setShowNavigation(hidden);
    }

    @Override
    public void onBroadcast(Bundle bundle) {
        // A null bundle is ignored entirely, and the base class handling is skipped with it.
        if (bundle != null) {
            super.onBroadcast(bundle);
            String action = bundle.getString("ACTION_TYPE");
            if ("AC_HOME_TAB_ALLDOC_REFRESH".equals(action)) {
                presenter.getFileListView().reloadSearchResults();

                // The not-found text is only switched on here; this method does not hide it again
                // when results exist.
                if (!presenter.getFileListView().hasSearchResults()) {
                    // show no files for search found
                    presenter.getFileListView().setNoFilesTextVisibility(View.VISIBLE);
                    presenter.getFileListView().setTextResId(
                            R.string.documentmanager_searchnotfound);
                }
            }

        }

    }
}
