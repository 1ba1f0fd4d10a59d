/*
 * Gives no-op defaults for the nine FileBrowserListener callbacks that cover refresh, clicks,
 * checks, delete messages, navigation, closing and editing, so each handler overrides only the
 * events it reacts to. onResume and getType stay unimplemented, so every concrete subclass must
 * supply its own resume behaviour and type number.
 */
package cn.norvavio.moffice.main.local.filebrowser.listener;

import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.other.customfilelistview.FileItem;

import java.util.Map;

public abstract class BaseFileListener implements FileBrowserListener {
    
    @Override
    public void onRefresh(){}
    
    @Override
    public void onItemClick(FileItem item, int pos){}
    
    @Override
    public void onItemCheck(FileItem item, boolean check) {}

    @Override
    public void showDeleteMessage(String desMsg) {}

    @Override
    public void onNavigate(String path, int sortType, FileAttribute dataModel, String eventType) {}

    @Override
    public void onItemsChecked(Map<FileItem, Boolean> map) {}

    @Override
    public void onClose(){}

    @Override
    public void onStartEdit(){}

    @Override
    public void onEditCancel() {}

}
