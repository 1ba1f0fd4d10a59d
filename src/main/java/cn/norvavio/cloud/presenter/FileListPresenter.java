/*
 * Abstract base for file-list presenters that adds a Listener callback contract and ListState.
 * ListState is a mutable holder that pairs a FileInfo with a name, id, order, start and end
 * values, and gallery path items.
 */
package cn.norvavio.cloud.presenter;

import cn.norvavio.cloud.widget.gallery.PathItem;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

import java.util.ArrayList;

/**
 * 处理文件列表业务逻辑的基类
 */
public abstract class FileListPresenter extends BaseHandlerPresenter {

    /**
     * Implemented by the view; CachedFilePresenter registers it with UploadManager for each group
     * and parent folder.
     */
    public interface Listener {
        void onEvent(Object data, int op);

        void onRange(Object data, long start, long end);

        void onData(Object data);
    }

    /**
     * Plain fields with no validation; classes in this package can also set the package-private
     * fields directly, bypassing the setters.
     */
    public static class ListState {
        FileInfo file;
        String name;
        long fileId;
        int order;
        long start;
        long end;
        private ArrayList<PathItem> pathItems;

        public long getFileId() {
            return fileId;
        }

        public void setFileId(long fileId) {
            this.fileId = fileId;
        }


        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }


        /**
         * Must be set before CachedFilePresenter.saveItem, which reads the group and parent ids
         * from this file.
         */
        public void setFile(FileInfo f) {
            file = f;
        }

        public FileInfo getFile() {
            return file;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public int getOrder() {
            return this.order;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public long getStart() {
            return this.start;
        }

        public void setEnd(long end) {
            this.end = end;
        }

        public long getEnd() {
            return this.end;
        }

        public void setPathItems(ArrayList<PathItem> pathItems) {
            this.pathItems = pathItems;
        }

        public ArrayList<PathItem> getPathItems() {
            return pathItems;
        }

    }


}
