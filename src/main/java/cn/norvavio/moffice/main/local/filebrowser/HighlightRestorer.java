/*
 * Re-resumes the presenter's current mode and refreshes the list adapter, then restores the
 * highlighted position it saved. presenter must be set before run is called.
 */
package cn.norvavio.moffice.main.local.filebrowser;

class HighlightRestorer implements Runnable {
    FileBrowserPresenter presenter;

    @Override
    public void run() {
        int index = presenter.host.getFileListView().getFileItemHighlight();
        presenter.currentMode.onResume();
        presenter.host.getFileListView().notifyAdapterChanged();
        presenter.host.setFileItemHighlight(index);
    }
}
