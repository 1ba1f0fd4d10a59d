/*
 * Holds one file entry, filled either by Gson from JSON or by fromLinkInfo from a LinkInfo. Apart
 * from that factory, the accessors only read or write single fields, with no checks. Nested
 * FileUserInfo, FileAclInfo and Labels objects hold creator, modifier, permission and label data.
 */
package cn.norvavio.work.yunsdk.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class FileInfo extends AbstractData {

    @Expose
    @SerializedName("contacts_id")
    private long contacts_id;

    @Expose
    @SerializedName("creator")
    private FileUserInfo creator;

    @Expose
    @SerializedName("ctime")
    private long ctime;

    @Expose
    @SerializedName("deleted")
    private boolean deleted;

    @Expose
    @SerializedName("fileid")
    private long fileid;

    @Expose
    @SerializedName("fname")
    private String fname;

    @Expose
    @SerializedName("fsha")
    private String fsha;

    @Expose
    @SerializedName("fsize")
    private long fsize;

    @Expose
    @SerializedName("ftype")
    private String ftype;

    @Expose
    @SerializedName("fver")
    private int fver;

    @Expose
    @SerializedName("groupid")
    private long groupid;

    @Expose
    @SerializedName("id")
    private long id;

    /**
     * Stays null when the JSON has no "labels" array; callers of getLabels must handle that.
     */
    @Expose
    @SerializedName("labels")
    private Labels[] mLabels;

    /**
     * The JSON key is "linkId", but the field and its accessors, setMSid and getMSid, call it sid.
     */
    @Expose
    @SerializedName("linkId")
    private String mSid;

    @Expose
    @SerializedName("modifier")
    private FileUserInfo modifier;

    @Expose
    @SerializedName("mtime")
    private long mtime;

    @Expose
    @SerializedName("parentid")
    private long parentid;

    @Expose
    @SerializedName("secure_guid")
    private String secure_guid;

    @Expose
    @SerializedName("store")
    private long store;

    @Expose
    @SerializedName("storeid")
    private String storeid;

    @Expose
    @SerializedName("user_acl")
    private FileAclInfo user_acl;

    /**
     * Copies the file fields of a LinkInfo into a new FileInfo. contacts_id, labels and mSid keep
     * their defaults of 0 or null. The LinkInfo's link, group, link_members and user_permission
     * are dropped. The creator, modifier and ACL objects are assigned by reference, not copied, so
     * changes to them show through both objects. A null argument throws NullPointerException.
     */
    public static FileInfo fromLinkInfo(LinkInfo linkInfo) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setId(linkInfo.getId());
        // LinkInfo has no separate file id, so its id fills both id and fileid.
        fileInfo.setFileid(linkInfo.getId());
        fileInfo.setGroupid(linkInfo.getGroupId());
        fileInfo.setParentid(linkInfo.getParentId());
        fileInfo.setFname(linkInfo.getFileName());
        fileInfo.setFtype(linkInfo.getFileType());
        fileInfo.setFver(linkInfo.getFileVersion());
        fileInfo.setFsize(linkInfo.getFileSize());
        fileInfo.setFsha(linkInfo.getFileSha());
        fileInfo.setStoreid(linkInfo.getStoreId());
        fileInfo.setStore(linkInfo.getStore());
        fileInfo.setSecureGuid(linkInfo.getSecureGuid());
        fileInfo.setDeleted(linkInfo.isDeleted());
        fileInfo.setCtime(linkInfo.getCtime());
        fileInfo.setMtime(linkInfo.getMtime());
        // LinkInfo's creator and modifier are OperatorInfo, a FileUserInfo subclass, so they are
        // accepted directly and keep their corpid.
        fileInfo.setCreator(linkInfo.getCreator());
        fileInfo.setModifier(linkInfo.getModifier());
        fileInfo.setUserAcl(linkInfo.getFileAclInfo());
        return fileInfo;
    }

    public long getId() {
        return id;
    }

    public void setFver(int fver) {
        this.fver = fver;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUserAcl(FileAclInfo user_acl) {
        this.user_acl = user_acl;
    }

    public void setCreator(FileUserInfo creator) {
        this.creator = creator;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setLabels(Labels[] labels) {
        mLabels = labels;
    }

    public long getFileid() {
        return fileid;
    }

    public void setFileid(long fileid) {
        this.fileid = fileid;
    }

    public void setModifier(FileUserInfo modifier) {
        this.modifier = modifier;
    }

    public void setFtype(String ftype) {
        this.ftype = ftype;
    }

    public long getGroupid() {
        return groupid;
    }

    public void setGroupid(long groupid) {
        this.groupid = groupid;
    }

    public void setFsha(String fsha) {
        this.fsha = fsha;
    }

    public long getContactsId() {
        return contacts_id;
    }

    public void setContactsId(long contacts_id) {
        this.contacts_id = contacts_id;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    public long getParentid() {
        return parentid;
    }

    public void setParentid(long parentid) {
        this.parentid = parentid;
    }

    public void setSecureGuid(String secure_guid) {
        this.secure_guid = secure_guid;
    }

    public String getFname() {
        return fname;
    }

    public void setFsize(long fsize) {
        this.fsize = fsize;
    }

    public void setMSid(String sid) {
        this.mSid = sid;
    }

    public String getFtype() {
        return ftype;
    }

    public void setStore(long store) {
        this.store = store;
    }

    public int getFver() {
        return fver;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public long getFsize() {
        return fsize;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public String getFsha() {
        return fsha;
    }

    public String getSecureGuid() {
        return secure_guid;
    }

    public long getCtime() {
        return ctime;
    }

    public long getMtime() {
        return mtime;
    }

    public FileAclInfo getUserAcl() {
        return user_acl;
    }

    public Labels[] getLabels() {
        return mLabels;
    }

    public String getMSid() {
        return mSid;
    }

    /**
     * Omits contacts_id and labels. mSid is printed under the name sid.
     */
    @Override
    public String toString() {
        return "FileInfo{" +
                "id=" + id +
                ", fileid=" + fileid +
                ", groupid=" + groupid +
                ", parentid=" + parentid +
                ", fname='" + fname + '\'' +
                ", ftype='" + ftype + '\'' +
                ", fver=" + fver +
                ", fsize=" + fsize +
                ", fsha='" + fsha + '\'' +
                ", storeid='" + storeid + '\'' +
                ", store=" + store +
                ", secure_guid='" + secure_guid + '\'' +
                ", deleted=" + deleted +
                ", ctime=" + ctime +
                ", mtime=" + mtime +
                ", creator=" + creator +
                ", modifier=" + modifier +
                ", user_acl=" + user_acl +
                ", sid=" + mSid +
                '}';
    }
}
