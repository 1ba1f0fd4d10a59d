/*
 * Wires a file list view to the host browser's controller. It tags the view with the host's page
 * type and feeds it the controller's selected item on refresh. It forwards open, long-press and
 * check events, and on page type 11 turns search notifications into a path change with the search
 * text. bindListView returns the same view, so it can be used inline.
 */
package cn.norvavio.moffice.main.local.filebrowser.panel;

import android.view.View;
import android.widget.CompoundButton;

import cn.norvavio.moffice.main.local.filebrowser.alldocs.BaseFileBrowser;
import cn.norvavio.moffice.other.EmptyFileListListener;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.other.customfilelistview.FileItem;

public class ItemSelectionBinder {
    private BaseFileBrowser host = null;

    public ItemSelectionBinder(BaseFileBrowser allDocsFileBrowser) {
        this.host = allDocsFileBrowser;
        init();
    }

    private void init() {
    }

    /**
     * A null view throws IllegalArgumentException instead of being returned.
     */
    public KCustomFileListView bindListView(KCustomFileListView kCustomFileListView) {
        if (kCustomFileListView != null) {
            kCustomFileListView.setFileBrowserTypeID(this.host.getPageType());
            // The view asks the controller for the current item each time it needs one, so the
            // item comes from the controller at that moment.
            kCustomFileListView.setRefreshDataCallback(new KCustomFileListView.RefreshDataProvider() {
                @Override // cn.norvavio.moffice.other.KCustomFileListView.RefreshDataProvider
                public FileItem getCurrentItem() {
                    return ItemSelectionBinder.this.host.getController().getSelectedItem();
                }
            });
            kCustomFileListView.setCustomFileListViewListener(new EmptyFileListListener() {
                @Override // cn.norvavio.moffice.other.CustomFileListViewListener
                public void onItemAction(FileItem fileItem, int i) {
                    ItemSelectionBinder.this.host.getController().openItem(fileItem, i);
                }

                @Override // cn.norvavio.moffice.other.CustomFileListViewListener
                public void onItemLongPress(boolean z, View view, FileItem fileItem) {
                    // Long presses go to onItemSelected, not to the controller.
                    ItemSelectionBinder.this.onItemSelected(fileItem);
                }

                @Override // cn.norvavio.moffice.other.CustomFileListViewListener
                public void onItemCheckChanged(boolean z, CompoundButton compoundButton, FileItem fileItem, boolean z2) {
                    // Check changes reach the controller only when the first flag is true; the new
                    // checked state is the last flag.
                    if (!z) {
                        return;
                    }
                    ItemSelectionBinder.this.host.getController().setItemChecked(fileItem, z2);
                }
            });
            kCustomFileListView.setNotifySearchListener(new KCustomFileListView.SearchNotifyListener() {
                @Override // cn.norvavio.moffice.other.KCustomFileListView.SearchNotifyListener
                public void onNotifySearch() {
                    // Only page type 11 reacts; every other page type ignores the notification.
                    if (11 == ItemSelectionBinder.this.host.getPageType()) {
                        ItemSelectionBinder.this.host.onPathChanged(ItemSelectionBinder.this.host.getSearchText());
                    }
                }
            });
            return kCustomFileListView;
        }
        throw new IllegalArgumentException("customFileListView can't be null");
    }

    private void onItemSelected(FileItem fileItem) {
    }
}
