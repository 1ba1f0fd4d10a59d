/*
 * Thin presenter over the UploadManager singleton. It reads the pending uploads of one group and
 * parent folder, and starts or cancels uploads. Before each read or upload it registers its
 * Listener with the manager for that group and folder. Call setListener first, or a null listener
 * is registered.
 */
package cn.norvavio.cloud.presenter;

import android.os.Message;

import cn.norvavio.cloud.UploadManager;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

import java.util.ArrayList;

/**
 * 处理文件本地缓存列表的业务逻辑
 */
public class CachedFilePresenter extends FileListPresenter{

    private UploadManager cache;
    protected Listener listener;

    public CachedFilePresenter() {
        if (cache == null) {
            cache = UploadManager.getInstance();
        }
    }

    public ArrayList<ListState> loadItems(long group, long parent) {
        // Stays null when no UploadManager instance was obtained, so callers must handle a null
        // list.
        ArrayList<ListState> states = null;
        if (cache != null) {
            cache.setListener(group, parent, listener);
            states = cache.getPendingUploads(group, parent);
        }
        return states;
    }

    @Override
    void onMessage(Message message) {}


    public void setListener(Listener l) {
        listener = l;
    }

    public void saveItem(FileListPresenter.ListState item) {
        cache.setListener(item.getFile().getGroupid(), item.getFile().getParentid(), listener);
        cache.upload(item);
    }

    public void saveFileInfo(FileInfo item) {
        cache.cancelFileUpload(item);
    }
}
