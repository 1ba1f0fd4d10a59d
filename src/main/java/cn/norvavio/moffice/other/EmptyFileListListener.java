/*
 * Gives empty bodies for four file-list view callbacks, so a subclass overrides only the item
 * events it needs.
 */
package cn.norvavio.moffice.other;

import android.view.View;
import android.widget.CompoundButton;

import cn.norvavio.moffice.other.customfilelistview.FileItem;

public abstract class EmptyFileListListener implements KCustomFileListView.CustomFileListViewListener {
    @Override
    public void onItemAction(FileItem item, int position) {
    }

    @Override
    public void onItemLongPress(boolean isShowMenu, View view, FileItem item) {
    }

    @Override
    public void onItemCheckChanged(boolean z, CompoundButton buttonView, FileItem item, boolean isCheck) {
    }

    @Override
    public void onItemPositionAction(int index, FileItem item) {
    }
}
