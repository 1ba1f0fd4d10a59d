/*
 * Hosts the category file lists of the host browser in a pager and keeps the page, the stored last
 * selected type and the search state in step. initTabs creates one search-mode list view per
 * category title, and setupPager installs an adapter over those views. getPager lazily places a
 * pager with swiping turned off into the home file list container. A settled page change goes to
 * the nav bar from getPageLoader, whose load callback drives onPageLoaded to switch the host's
 * current list and start a search. SelectionListener mirrors the checked items into the select-all
 * and delete buttons.
 */
package cn.norvavio.moffice.main.local.filebrowser.panel;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.moffice.main.local.filebrowser.FileTypeHelper;
import cn.norvavio.moffice.main.local.filebrowser.dao.FileBrowserStore;
import cn.norvavio.moffice.main.local.filebrowser.home.ScrollToggleView;
import cn.norvavio.moffice.main.local.filebrowser.alldocs.BaseFileBrowser;
import cn.norvavio.moffice.main.local.filebrowser.alldocs.AllDocsNavBar;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.other.RoamingManager;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.other.pager.ViewPager;
import cn.norvavio.moffice.other.pager.PagerAdapterBase;
import cn.norvavio.moffice.res.R;

import java.util.HashMap;
import java.util.Map;

public class FileListPager {
    private BaseFileBrowser host;
    private AllDocsNavBar pageLoader;
    private ViewPager pager;
    private String[] tabTitles;
    /**
     * True until the first page load, which shows the searching tip and runs a full refreshSearch
     * instead of only restarting the finder.
     */
    private boolean firstLoad = true;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * this pager.
     */
    private Handler handler = new Handler();
    /**
     * The value it receives is treated as a type, not a view index: onPageLoaded maps it with
     * findSortIndex and may store it as the last selected type.
     */
    private RoamingManager.Callback<Integer> loadListener = new RoamingManager.Callback<Integer>() {
        @Override // cn.norvavio.moffice.other.RoamingManager.Callback
        public void onResult(Integer num) {
            FileListPager.this.onPageLoaded(num.intValue());
            FileListPager.this.host.onDestroyView();
        }
    };

    public FileListPager(BaseFileBrowser allDocsFileBrowser) {
        this.host = null;
        this.host = allDocsFileBrowser;
        init();
    }

    private void init() {
    }

    public void setupPager() {
        getPager().setAdapter(new PageAdapter());
        getPager().setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Example: if type t maps to view index 2 and the stored last type maps to 0, view 2 becomes
     * current and t is stored. If both map to 2, the store is left unchanged.
     */
    private void onPageLoaded(int i) {
        int findSortIndex = this.host.findSortIndex(i);
        KCustomFileListView kCustomFileListView = this.host.getFileListViews().get(findSortIndex);
        this.host.setFileListView(kCustomFileListView);
        this.host.resetList();
        if (findSortIndex != this.host.findSortIndex(FileBrowserStore.getLastSelectedType())) {
            FileBrowserStore.setLastSelectedType(i);
        }
        if (this.firstLoad) {
            this.firstLoad = false;
            showSearchingTip();
            refreshSearch(IFinder.SeekType.OnFresh);
        } else {
            // Later loads only restart the finder's seek with OnFresh; the list is not cleared and
            // the operator is not refreshed.
            this.host.getController().getFinder().onSeekStart(IFinder.SeekType.OnFresh);
        }
        // Notifies only the adapter of the newly current list.
        refreshPage(findSortIndex);
    }

    private void showSearchingTip() {
        this.host.getFileListView().setTextResId(R.string.documentmanager_searching_tips);
        this.host.getFileListView().setNoFilesTextVisibility(View.VISIBLE);
    }

    // Defers the page switch until scrolling has settled.
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Set when a page is selected mid-scroll and cleared once that page has been applied.
         */
        private boolean pendingScroll;
        private int pendingPage;
        /**
         * Last reported scroll state; 0 is treated as settled.
         */
        private int scrollState;

        public PageChangeListener() {
        }

        /**
         * Hides the tips, then hands the page position to the nav bar.
         */
        private void applyPendingPage() {
            FileListPager.this.host.setTipsVisibility(View.GONE);
            FileListPager.this.getPageLoader().selectType(this.pendingPage);
        }

        @Override // cn.norvavio.moffice.other.pager.ViewPager.OnPageChangeListener
        public void onPageScrollStateChanged(int i) {
            this.scrollState = i;
            // Example: page 2 selected during a fling stores pendingPage 2. When the state reaches
            // 0, page 2 is applied once and the flag is cleared.
            if (i == 0 && this.pendingScroll) {
                applyPendingPage();
                this.pendingScroll = false;
            }
        }

        @Override // cn.norvavio.moffice.other.pager.ViewPager.OnPageChangeListener
        public void onPageSelected(int i) {
            this.pendingPage = i;
            // When already settled, the selection is applied at once; otherwise it waits for
            // onPageScrollStateChanged.
            if (this.scrollState == 0) {
                applyPendingPage();
            } else {
                this.pendingScroll = true;
            }
        }

        @Override // cn.norvavio.moffice.other.pager.ViewPager.OnPageChangeListener
        public void onPageScrolled(int i, float f, int i2) {
        }
    }

    /**
     * Redraws only the list at index i. An index out of range, a null host or a null view list
     * does nothing, and the loop rechecks the host on each pass.
     */
    public void refreshPage(int i) {
        for (int i2 = 0; this.host != null && this.host.getFileListViews() != null && i2 < this.host.getFileListViews().size(); i2++) {
            if (i2 == i) {
                this.host.getFileListViews().get(i2).getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * The clear is posted, so it runs on the handler's thread after refreshOperator has already
     * been called.
     */
    public void refreshSearch(IFinder.SeekType seekType) {
        this.handler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                FileListPager.this.host.getFileListView().clearList();
                FileListPager.this.host.getFileListView().removeSearchAllButton();
            }
        });
        this.host.getController().refreshOperator();
    }

    /**
     * Built on first use and bound to the pager and loadListener, so it calls getPager, which in
     * turn creates the pager if it is needed.
     */
    public AllDocsNavBar getPageLoader() {
        if (this.pageLoader == null) {
            this.pageLoader = new AllDocsNavBar(this.host.getActivity(), getPager(), this.loadListener);
        }
        return this.pageLoader;
    }

    /**
     * Like refreshPage, but has the adapter reload its items instead of only redrawing them.
     */
    public void reloadPage(int i) {
        for (int i2 = 0; this.host != null && this.host.getFileListViews() != null && i2 < this.host.getFileListViews().size(); i2++) {
            if (i2 == i) {
                this.host.getFileListViews().get(i2).getAdapter().reloadItems();
            }
        }
    }

    public ViewPager getPager() {
        if (this.pager == null) {
            // The foreground view is fetched before removeAllViews and added back after the pager,
            // so it sits above the pager in drawing order.
            ViewGroup viewGroup = (ViewGroup) this.host.getRootView().findViewById(R.id.home_filelist);
            View foregroundView = this.host.getForegroundView();
            viewGroup.removeAllViews();
            ScrollToggleView scrollToggleView = new ScrollToggleView(this.host.getActivity());
            // Swiping is turned off, so pages change only through code.
            scrollToggleView.setScrollEnabled(false);
            this.pager = scrollToggleView;
            viewGroup.addView(this.pager);
            viewGroup.addView(foregroundView);
        }
        return this.pager;
    }

    /**
     * Builds one list view per entry of typeTitles, using typeOrder at the same index, so
     * typeOrder needs at least as many entries. Views are appended in this order, which is the
     * order that view indices refer to elsewhere.
     */
    public void initTabs() {
        this.tabTitles = new String[FileTypeHelper.typeTitles.length];
        for (int i = 0; i < this.tabTitles.length; i++) {
            this.tabTitles[i] = this.host.getActivity().getString(FileTypeHelper.typeTitles[i]);
            KCustomFileListView kCustomFileListView = this.host.createFileListView(FileTypeHelper.typeOrder[i]);
            kCustomFileListView.enterSearchMode();
            kCustomFileListView.setSelectStateChangeListener(new SelectionListener());
            this.host.getFileListViews().add(kCustomFileListView);
        }
    }

    public class SelectionListener implements KCustomFileListView.SelectStateListener {
        public SelectionListener() {
        }

        @Override // cn.norvavio.moffice.other.KCustomFileListView.SelectStateListener
        public void onSelectStateChanged(final HashMap<FileItem, Boolean> hashMap) {
            // Runs 10 ms later on the handler rather than inside the callback.
            FileListPager.this.handler.postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    int i = 0;
                    for (Map.Entry<FileItem, Boolean> entry : hashMap.entrySet()) {
                        if (entry.getValue().booleanValue()) {
                            i++;
                        }
                    }
                    // Example: with 3 items and all 3 checked, the button shows the not-select-all
                    // text. With 2 checked, or with 0 checked, it shows the select-all text.
                    if (i == 0) {
                        FileListPager.this.host.getSelectAllButton().setText(R.string.public_selectAll);
                    } else {
                        FileListPager.this.host.getSelectAllButton().setText(i == hashMap.size() ? R.string.public_not_selectAll : R.string.public_selectAll);
                    }
                    // Delete needs at least one checked item and select-all needs at least one
                    // item. The count, such as "( 2 )", is passed to applySearch.
                    FileListPager.this.host.getDeleteButton().setEnabled(i != 0);
                    FileListPager.this.host.getSelectAllButton().setEnabled(hashMap.size() != 0);
                    FileListPager.this.host.getController().applySearch("( " + i + " )");
                }
            }, 10L);
        }
    }

    private class PageAdapter extends PagerAdapterBase {
        @Override // cn.norvavio.moffice.other.pager.PagerAdapterBase
        public int getCount() {
            // Reads the live list size, so there is one page per category view.
            return FileListPager.this.host.getFileListViews().size();
        }

        private PageAdapter() {
        }

        @Override // cn.norvavio.moffice.other.pager.PagerAdapterBase
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            View view2 = FileListPager.this.host.getFileListViews().get(i);
            // Removing the view before adding it keeps it from being attached twice when the pager
            // instantiates it again.
            viewGroup.removeView(view2);
            viewGroup.addView(view2);
            return view2;
        }

        @Override // cn.norvavio.moffice.other.pager.PagerAdapterBase
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            viewGroup.removeView((View) obj);
        }

        @Override // cn.norvavio.moffice.other.pager.PagerAdapterBase
        public boolean isViewFromObject(View view2, Object obj) {
            // The page object is the view itself, so an identity check is enough.
            return view2 == obj;
        }
    }
}
