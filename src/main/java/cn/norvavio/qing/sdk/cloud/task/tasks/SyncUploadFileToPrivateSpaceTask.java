package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.cloud.task.SyncUserTask;
import cn.norvavio.qing.sdk.cloud.task.TaskData;
import cn.norvavio.qing.sdk.cloud.task.backup.IRestorer;

/**
 * A SyncUploadFileTask that always sends the file to the private space.
 */
public class SyncUploadFileToPrivateSpaceTask extends SyncUploadFileTask {
    public static final String NAME = "upload_file_to_private_space";

    public static final IRestorer RESTORER = new IRestorer() {
        @Override
        public SyncUserTask restore(TaskData data) {
            return new SyncUploadFileToPrivateSpaceTask(data.getString("localid"));
        }
    };

    public SyncUploadFileToPrivateSpaceTask(String localId) {
        super(localId);
    }

    @Override
    boolean toPrivateSpace(FileCacheItem item) {
        return true;
    }
}
