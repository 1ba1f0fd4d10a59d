/*
 * Receives seek events from a finder and turns them into list updates. Each event is forwarded to
 * one lazily created SeekDispatcher whose callback is a CategorySeekCallback. The per-category
 * results come back on the view's thread through applyResults, which swaps in the list and sets
 * the empty-list texts. onStop cancels the dispatcher only if one was built.
 */
package cn.norvavio.moffice.main.local.filebrowser.panel;

import android.view.View;

import cn.norvavio.moffice.main.local.filebrowser.dao.FileBrowserStore;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder;
import cn.norvavio.moffice.main.local.filebrowser.search.SeekDispatcher;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.res.R;

import java.util.List;

class SeekFinder implements IFinder.Listener {
    final SeekerFactory factory;
    /**
     * Created only by getSeekHelper, so stopping before any seek event finds it null and does
     * nothing.
     */
    private SeekDispatcher seekHelper;

    SeekFinder(SeekerFactory seekerFactory) {
        this.factory = seekerFactory;
    }

    /**
     * Any exception is swallowed, so a failed update leaves the view as it was.
     */
    final void applyResults(KCustomFileListView kCustomFileListView, List<FileItem> list, boolean hasKeyword, boolean searchFinished) {
        try {
            kCustomFileListView.setSearchFileItemList(list);
            // Empty results show the searching tip while the seek runs. Once it has finished they
            // show the not-found text, plus the recover control when a keyword was used.
            if (list.size() == 0) {
                kCustomFileListView.setNoFilesTextVisibility(View.VISIBLE);
                if (searchFinished) {
                    kCustomFileListView.setTextResId(R.string.documentmanager_searchnotfound);
                    if (hasKeyword) {
                        kCustomFileListView.setNoFilesRecoverVisibility(View.VISIBLE);
                    }
                } else {
                    kCustomFileListView.setTextResId(R.string.documentmanager_searching_tips);
                }
            }
            // Load-more is updated only when the last selected type maps to view index 0.
            if (this.factory.host.findSortIndex(FileBrowserStore.getLastSelectedType()) == 0) {
                kCustomFileListView.updateLoadMore();
            }
            kCustomFileListView.notifyAdapterChanged();
            // Only the host's current list also has its adapter state refreshed.
            if (kCustomFileListView.equals(this.factory.host.getFileListView())) {
                kCustomFileListView.refreshAdapterState();
            }
        } catch (Exception unused) {
        }
    }

    private SeekDispatcher getSeekHelper() {
        if (this.seekHelper == null) {
            this.seekHelper = new SeekDispatcher(createCallback());
        }
        return this.seekHelper;
    }

    private SeekDispatcher.SeekCallback createCallback() {
        return new CategorySeekCallback(this);
    }

    @Override // cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder.Listener
    public void onStop() {
        if (this.seekHelper != null && this.seekHelper != null) {
            this.seekHelper.cancel();
        }
    }

    @Override // cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder.Listener
    public void onSeekStart(IFinder.SeekType seekType) {
        // Start passes Integer.MAX_VALUE, which has bits 0 to 30 set, together with the
        // dispatcher's own exclusive flag. Progress and finish pass the finder's value with false
        // and true respectively.
        getSeekHelper().schedule(seekType, Integer.MAX_VALUE, getSeekHelper().isExclusive());
    }

    @Override // cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder.Listener
    public void onSeekProgress(IFinder.SeekType seekType, int i) {
        getSeekHelper().schedule(seekType, i, false);
    }

    @Override // cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder.Listener
    public void onSeekFinish(IFinder.SeekType seekType, int i) {
        getSeekHelper().schedule(seekType, i, true);
    }
}
