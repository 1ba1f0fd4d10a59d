/*
 * Holds a file as returned together with its share link. It carries the file fields, creator and
 * modifier as OperatorInfo, the nested link and group data, link members, the user's ACL and a
 * secure guid. FileInfo.fromLinkInfo reads its getters to build a FileInfo, which is why most of
 * them exist. userPermission, group and linkMembers have no getters.
 */
package cn.norvavio.work.yunsdk.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class LinkInfo extends AbstractData {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("groupid")
    private long groupId;

    @Expose
    @SerializedName("parentid")
    private long parentId;

    @Expose
    @SerializedName("deleted")
    private boolean deleted;

    @Expose
    @SerializedName("fname")
    private String fileName;

    @Expose
    @SerializedName("fsize")
    private long fileSize;

    @Expose
    @SerializedName("ftype")
    private String fileType;

    @Expose
    @SerializedName("fver")
    private int fileVersion;

    @Expose
    @SerializedName("fsha")
    private String fileSha;

    @Expose
    @SerializedName("storeid")
    private String storeId;

    @Expose
    @SerializedName("store")
    private long store;

    /**
     * No getter, and fromLinkInfo does not carry it across.
     */
    @Expose
    @SerializedName("user_permission")
    private String userPermission;

    @Expose
    @SerializedName("creator")
    private OperatorInfo creator;

    @Expose
    @SerializedName("modifier")
    private OperatorInfo modifier;

    @Expose
    @SerializedName("ctime")
    private long ctime;

    @Expose
    @SerializedName("mtime")
    private long mtime;

    @Expose
    @SerializedName("link")
    private LinkDataInfo link;

    @Expose
    @SerializedName("group")
    private LinkGroupInfo group;

    /**
     * Declared as one OperatorInfo, not a list, so Gson expects a single object under
     * "link_members".
     */
    @Expose
    @SerializedName("link_members")
    private OperatorInfo linkMembers;

    @Expose
    @SerializedName("user_acl")
    private FileAclInfo fileAclInfo;

    @Expose
    @SerializedName("secure_guid")
    private String secureGuid;

    public long getId() {
        return id;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getParentId() {
        return parentId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public String getFileSha() {
        return fileSha;
    }

    public String getStoreId() {
        return storeId;
    }

    public long getStore() {
        return store;
    }

    public OperatorInfo getCreator() {
        return creator;
    }

    public OperatorInfo getModifier() {
        return modifier;
    }

    public long getCtime() {
        return ctime;
    }

    public long getMtime() {
        return mtime;
    }

    public LinkDataInfo getLink() {
        return link;
    }

    public FileAclInfo getFileAclInfo() {
        return fileAclInfo;
    }

    public String getSecureGuid() {
        return secureGuid;
    }

    /**
     * Unlike the other beans, string fields are printed without quotes. fileAclInfo and secureGuid
     * are left out.
     */
    @Override
    public String toString() {
        return "LinkInfo{" +
                "id=" + id +
                ", groupId=" + groupId +
                ", parentId=" + parentId +
                ", deleted=" + deleted +
                ", fileName=" + fileName +
                ", fileSize=" + fileSize +
                ", fileType=" + fileType +
                ", fileVersion=" + fileVersion +
                ", fileSha=" + fileSha +
                ", storeId=" + storeId +
                ", store=" + store +
                ", userPermission=" + userPermission +
                ", creator=" + creator +
                ", modifier=" + modifier +
                ", ctime=" + ctime +
                ", mtime=" + mtime +
                ", link=" + link +
                ", group=" + group +
                ", linkMembers=" + linkMembers +
                '}';
    }

    /**
     * Group summary nested under "group". It is a static nested class that does not extend
     * AbstractData, so it is not Serializable, and it has no getters.
     */
    public static class LinkGroupInfo {
        @Expose
        @SerializedName("id")
        private long id;

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("type")
        private String type;

        @Expose
        @SerializedName("corpid")
        private long corpId;

        @Expose
        @SerializedName("creator")
        private OperatorInfo creator;


        @Override
        public String toString() {
            return "LinkGroupInfo{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", type='" + type + '\'' +
                    ", corpId=" + corpId +
                    ", creator=" + creator +
                    '}';
        }
    }
}
