/*
 * Declares what a file browser view must handle: tab switches, node display, refresh, opening
 * items, selection mode, going back to the root and view-mode updates. It also takes the change
 * callback of the watching-receiver Listener it extends.
 */
package cn.norvavio.moffice.main.local.filebrowser;

import cn.norvavio.moffice.main.local.filebrowser.model.LocalFileNode;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.other.receiver.WatchingReceiver;

public interface BrowserView extends WatchingReceiver.Listener {

    void switchTab(int type);

    void showNode(LocalFileNode node);

    void setRefreshing(boolean refresh);


    void openItem(FileItem item, int index);

    void setSelectMode(boolean select);

    void refreshList();

    void resetToRoot();

    void updateViewMode();

}
