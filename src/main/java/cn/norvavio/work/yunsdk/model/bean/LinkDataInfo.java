/*
 * Holds the share-link details nested under "link" in a LinkInfo. These are the sid, target file,
 * owner user and group, check code, click count, status, ranges, permission, expiry values and
 * creator. Only sid, fileId and chkCode have getters; the rest appear only in toString.
 */
package cn.norvavio.work.yunsdk.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class LinkDataInfo extends AbstractData {

    @Expose
    @SerializedName("sid")
    private String sid;

    @Expose
    @SerializedName("fileid")
    private long fileId;

    @Expose
    @SerializedName("userid")
    private long userId;

    @Expose
    @SerializedName("chkcode")
    private String chkCode;

    @Expose
    @SerializedName("clicked")
    private long clicked;

    @Expose
    @SerializedName("groupid")
    private long groupId;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("ranges")
    private String ranges;

    @Expose
    @SerializedName("permission")
    private String permission;

    /**
     * expire_period and expire_time are kept as raw longs with no conversion or checks.
     */
    @Expose
    @SerializedName("expire_period")
    private long expirePeriod;

    @Expose
    @SerializedName("expire_time")
    private long expireTime;

    /**
     * Typed as OperatorInfo, so the creator also carries its corpid.
     */
    @Expose
    @SerializedName("creator")
    private OperatorInfo creator;

    public String getSid() {
        return sid;
    }

    public long getFileId() {
        return fileId;
    }

    public String getChkCode() {
        return chkCode;
    }

    @Override
    public String toString() {
        return "LinkDataInfo{" +
                "sid='" + sid + '\'' +
                ", fileId=" + fileId +
                ", userId=" + userId +
                ", chkCode='" + chkCode + '\'' +
                ", clicked=" + clicked +
                ", groupId=" + groupId +
                ", status='" + status + '\'' +
                ", ranges='" + ranges + '\'' +
                ", permission='" + permission + '\'' +
                ", expirePeriod=" + expirePeriod +
                ", expireTime=" + expireTime +
                ", creator=" + creator +
                '}';
    }
}
