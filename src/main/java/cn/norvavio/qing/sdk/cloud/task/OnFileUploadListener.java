/*
 * Callback carrying a local id, a new file id and an UploadState for one file.
 */
package cn.norvavio.qing.sdk.cloud.task;

public interface OnFileUploadListener {
    void onFileUpload(String oLocalId, String oNewFileId, UploadState state);
}
