/*
 * Callback contract between the file browser view and its per-mode handlers: the view reports
 * refreshes, clicks, checks, navigation, closing, edit start, edit cancel and resume, and getType
 * returns the mode number the handler stands for.
 */
package cn.norvavio.moffice.main.local.filebrowser.listener;

import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.other.customfilelistview.FileItem;

import java.util.Map;

public interface FileBrowserListener {
    public void onRefresh();

    public void onItemClick(FileItem item, int position);

    public void onItemCheck(FileItem item, boolean checked);

    public void showDeleteMessage(String desMsg);

    public void onNavigate(String path, int sortType, FileAttribute dataModel, String eventType);

    public void onItemsChecked(Map<FileItem, Boolean> map);

    public void onClose();

    public void onStartEdit();

    public void onEditCancel();

    public void onResume();

    public int getType();
}
