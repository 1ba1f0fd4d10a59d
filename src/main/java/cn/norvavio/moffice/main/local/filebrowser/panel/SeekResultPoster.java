/*
 * A Runnable that holds one view, its sorted results and two flags, and on run hands them
 * unchanged to applyResults of the SeekFinder behind its callback.
 */
package cn.norvavio.moffice.main.local.filebrowser.panel;

import cn.norvavio.moffice.other.KCustomFileListView;

import java.util.List;

/**
 * Carries one category's results to the view's thread.
 */
class SeekResultPoster implements Runnable {
    final CategorySeekCallback callback;
    final boolean hasKeyword;
    /**
     * Raw list of FileItem results, already sorted by the view.
     */
    final List list;
    final boolean searchFinished;
    final KCustomFileListView view;

    SeekResultPoster(CategorySeekCallback seekCallback, KCustomFileListView kCustomFileListView, List list, boolean hasKeyword, boolean searchFinished) {
        this.callback = seekCallback;
        this.view = kCustomFileListView;
        this.list = list;
        this.hasKeyword = hasKeyword;
        this.searchFinished = searchFinished;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.callback.seekFinder.applyResults(this.view, this.list, this.hasKeyword, this.searchFinished);
    }
}
