/*
 * Listener for upload sync: the count of files still to upload, and failures reported with the
 * user, local id, file id and exception.
 */
package cn.norvavio.qing.sdk.cloud.task;

import cn.norvavio.qing.sdk.exception.QingException;

public interface SyncStatusListener {

    /**
     * 提示上传文件剩余数量变化
     */
    void onUploadFileCountChanged(int count);

    /**
     * 上传失败时调用
     */
    void onFail(String userId, String localId, String fid, QingException e);

}
