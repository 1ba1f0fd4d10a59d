/*
 * Holds the current user's ACL for a root entry, identified by group id and file id, as read from
 * JSON. Only the ACL has a getter; the ids appear only in toString.
 */
package cn.norvavio.work.yunsdk.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class RootPermission extends AbstractData {

    @Expose
    @SerializedName("groupid")
    private long groupId;

    @Expose
    @SerializedName("fileid")
    private long fileId;

    @Expose
    @SerializedName("user_acl")
    private FileAclInfo fileAclInfo;

    /**
     * Null when the response has no "user_acl" object.
     */
    public FileAclInfo getFileAclInfo() {
        return fileAclInfo;
    }

    @Override
    public String toString() {
        return "RootPermission{" +
                "groupId=" + groupId +
                ", fileId=" + fileId +
                ", fileAclInfo=" + fileAclInfo +
                '}';
    }
}
