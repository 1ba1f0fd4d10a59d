/*
 * Carries the description of a file to be recorded in a group folder: name, size, sha1, parent
 * folder, an optional storeId and secureGuid, and an imPush value. The short constructor fills
 * storeId with null and imPush with -1, and the two setters let a caller fill those in later,
 * before the request is sent. The group id is used only to build the path.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

/**
 * 提交文件信息的请求
 *
 *
 */
public final class CommitFileInfoRequest extends FileRequest {

    private long groupId;
    private long parentId;
    private String name;
    private long size;
    private String sha1;
    private String storeId;
    private String secureGuid;
    private int imPush;

    public CommitFileInfoRequest(long groupId, long parentId, String name, long size, String sha1, String secureGuid) {
        // Delegates with storeId null and imPush -1, so a caller who has neither value yet can
        // supply them through the setters.
        this(groupId, parentId, name, size, sha1, null, secureGuid, -1);
    }

    public CommitFileInfoRequest(long groupId, long parentId, String name, long size, String sha1, String storeId,
                                 String secureGuid, int imPush) {
        this.groupId = groupId;
        this.parentId = parentId;
        this.name = name;
        this.size = size;
        this.sha1 = sha1;
        this.storeId = storeId;
        this.secureGuid = secureGuid;
        this.imPush = imPush;
    }

    public void setImPush(int imPush) {
        this.imPush = imPush;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    @Override
    public String getPath() {
        // Unlike CreateFileRequest this path has no "/v3" segment; groupId 12 gives
        // "/api/groups/12/files".
        return String.format(LocaleConstants.usLocale, "/api/groups/%d/files", groupId);
    }

    public long getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getSha1() {
        return sha1;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getSecureGuid() {
        return secureGuid;
    }

    public int getImPush() {
        return imPush;
    }

    @Override
    public String toString() {
        return "CommitFileInfoRequest{" +
                "groupId=" + groupId +
                ", parentId=" + parentId +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", sha1='" + sha1 + '\'' +
                ", storeId='" + storeId + '\'' +
                ", secure_guid='" + secureGuid + '\'' +
                ", im_push=" + imPush + '}';
    }
}
