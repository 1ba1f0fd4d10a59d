/*
 * Refreshes the per-category file lists when a seek reports progress. onSeek handles the last
 * selected category first, then every other category whose list is still empty. For each one,
 * seekInView gathers files from the category's cached paths, filtering them by the search text
 * when the current tab is of type 6, and sorts them with the view. It then posts them through
 * SeekResultPoster, so SeekFinder.applyResults updates the view on its UI thread.
 */
package cn.norvavio.moffice.main.local.filebrowser.panel;

import cn.norvavio.moffice.main.local.filebrowser.FileTypeHelper;
import cn.norvavio.moffice.main.local.filebrowser.dao.FileBrowserStore;
import cn.norvavio.moffice.main.local.filebrowser.operator.scan.ScanCache;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder;
import cn.norvavio.moffice.main.local.filebrowser.search.FileSearcher;
import cn.norvavio.moffice.main.local.filebrowser.search.SeekDispatcher;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.other.customfilelistview.FileItem;

import java.util.HashSet;
import java.util.List;

class CategorySeekCallback implements SeekDispatcher.SeekCallback {
    /**
     * Gives access to the host browser through its factory, and receives each category's results
     * in applyResults.
     */
    final SeekFinder seekFinder;

    CategorySeekCallback(SeekFinder seekFinder) {
        this.seekFinder = seekFinder;
    }

    // Seeks a category when its flag is set, or on finish when it has no results or no items yet.
    private void seekInView(int index, IFinder.SeekType seekType, int processFlags, boolean finished) {
        // processFlags is a category bitmask. Without its bit set, a category is seeked only when
        // finished and it has no cached count or no items.
        if (ScanCache.isBitSet(processFlags, index) || (finished && (ScanCache.getInstance().getCategoryCount(index) == 0 || this.seekFinder.factory.host.getFileListViews().get(index).getAdapterSize() == 0))) {
            // Example: on a tab of type 6 with search text "rep", searchFiles filters the category
            // paths by "rep". With empty or null text, or on any other tab, collectFiles lists
            // them all.
            boolean hasKeyword = this.seekFinder.factory.host.getController().getCurrentTab().getType() == 6;
            String keyword = null;
            if (hasKeyword) {
                keyword = this.seekFinder.factory.host.getSearchText();
                hasKeyword = keyword != null && keyword.length() > 0;
            }
            KCustomFileListView kCustomFileListView = this.seekFinder.factory.host.getFileListViews().get(index);
            HashSet<String> categoryPaths = ScanCache.getInstance().getCategoryPaths(index);
            List<FileItem> list = kCustomFileListView.sortItems(hasKeyword ? FileSearcher.searchFiles(categoryPaths, keyword, null) : FileSearcher.collectFiles(categoryPaths));
            // The results are applied later on the view's UI thread through post, not within this
            // call.
            kCustomFileListView.post(new SeekResultPoster(this, kCustomFileListView, list, hasKeyword, finished));
        }
    }

    @Override // cn.norvavio.moffice.main.local.filebrowser.search.SeekDispatcher.SeekCallback
    public void onSeek(IFinder.SeekType seekType, int processFlags, boolean finished) {
        try {
            // Maps the stored last selected type to its view index, so that category is seeked
            // before the others.
            int findSortIndex = this.seekFinder.factory.host.findSortIndex(FileBrowserStore.getLastSelectedType());
            seekInView(findSortIndex, seekType, processFlags, finished);
            // Every other category is seeked only while its view has no items; a list that already
            // shows items is left alone here.
            for (int i2 = 0; i2 < FileTypeHelper.typeOrder.length; i2++) {
                if (i2 != findSortIndex && this.seekFinder.factory.host.getFileListViews().get(i2).getAdapterSize() == 0) {
                    seekInView(i2, seekType, processFlags, finished);
                }
            }
        } catch (Exception unused) {
        }
    }
}
