/*
 * Declares callbacks for messages, transfer checks by file and node id, and file actions.
 */
package cn.norvavio.cloud.bridge;

import cn.norvavio.work.yunsdk.model.bean.FileInfo;

public interface CloudCallback {

    void onMessage(String action, String data);
    boolean onTransferCheck(String action, long fileId, long nodeId);
    void onFileAction(FileInfo file,String action,String data);
}
