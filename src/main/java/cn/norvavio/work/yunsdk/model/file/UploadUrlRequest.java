/*
 * Collects the parameters for asking the server for an upload URL: target group and parent folder,
 * file size and name, plus method and store strings passed through unchanged. Only groupId goes
 * into the path; the rest reach the sender through getters, and groupId has no getter. A
 * CancelHandle can be attached after construction.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.network.CancelHandle;
import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

public final class UploadUrlRequest extends FileRequest {

    /**
     * The constructor does not set this, so it stays null unless setCallback runs before
     * getCallback is read.
     */
    private CancelHandle callback;

    private long groupId;
    private long parentId;
    private long size;

    private String name;
    private String method;
    private String store;

    public UploadUrlRequest(long groupId, long parentId, long size, String name, String method, String store) {
        this.groupId = groupId;
        this.parentId = parentId;
        this.size = size;
        this.name = name;
        this.method = method;
        this.store = store;
    }

    public void setCallback(CancelHandle callback) {
        this.callback = callback;
    }

    @Override
    public String getPath() {
        // For groupId 12 this gives /api/v3/groups/12/files/upload/request.
        return String.format(LocaleConstants.usLocale,
                "/api/v3/groups/%d/files/upload/request", groupId);
    }

    public CancelHandle getCallback() {
        return callback;
    }

    public long getParentId() {
        return parentId;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public String getMethod() {
        return method;
    }

    public String getStore() {
        return store;
    }

    @Override
    public String toString() {
        return "GetUploadUrlRequest{" +
                "groupId=" + groupId +
                ", parentId=" + parentId +
                ", size=" + size +
                ", name='" + name + '\'' +
                ", method='" + method + '\'' +
                ", store='" + store + '\'' +
                '}';
    }
}
