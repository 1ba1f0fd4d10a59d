/*
 * Holds the parameters of one file upload that UploadFileTask reads: target group and parent
 * folder, the local file path, the name to save under, the store, a hash and the overwrite flag.
 * It also carries the YunApi client that performs each step. Only the callback, overwrite and
 * fileId can change after construction.
 */
package cn.norvavio.work.yunsdk.model.upload;

import cn.norvavio.work.yunsdk.YunApi;
import cn.norvavio.work.yunsdk.callback.ProgressListener;
import cn.norvavio.work.yunsdk.model.YunBaseRequest;

public final class UploadFileRequest extends YunBaseRequest {
    private long groupId;
    private long parentId;
    private String path;
    private String name;
    private String store;
    private String hash;
    private boolean overwrite;
    /**
     * The caller's own id for this upload, the provisional id of the row that shows it.
     */
    private long fileId;
    private YunApi client;
    private ProgressListener<UploadFileRequest> progressCallback;

    /**
     * After construction overwrite is false, fileId is 0 and no progress callback is set. The hash
     * is passed unchanged into the commit request of either store branch.
     */
    public UploadFileRequest(long groupId, long parentId, String path, String name, String store, String hash, YunApi client) {
        this.groupId = groupId;
        this.parentId = parentId;
        this.path = path;
        this.name = name;
        this.store = store;
        this.client = client;
        this.hash = hash;
    }

    public void setProgressCallback(ProgressListener<UploadFileRequest> progressCallback) {
        this.progressCallback = progressCallback;
    }

    /**
     * The local file path: UploadFileTask opens a File on it, fails with a ClientException if it
     * does not exist, and uploads its bytes from it.
     */
    @Override
    public String getPath() {
        return path;
    }

    /**
     * UploadFileTask turns true into imPush 1 and false into imPush 0 on the commit request.
     */
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getFileId() {
        return fileId;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    /**
     * The task compares this with "ks3" ignoring case to choose the signed-form path; any other
     * value, null included, takes the other path.
     */
    public String getStore() {
        return store;
    }

    public ProgressListener<UploadFileRequest> getProgressCallback() {
        return progressCallback;
    }

    public YunApi getClient() {
        return client;
    }

    public String getHash() {
        return hash;
    }

    /**
     * Leaves out hash, overwrite, fileId and client.
     */
    @Override
    public String toString() {
        return "UploadFileRequest{" +
                "groupId=" + groupId +
                ", parentId=" + parentId +
                ", path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", store='" + store + '\'' +
                ", progress=" + progressCallback +
                '}';
    }
}
