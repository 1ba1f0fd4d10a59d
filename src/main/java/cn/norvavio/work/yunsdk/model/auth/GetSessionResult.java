package cn.norvavio.work.yunsdk.model.auth;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Session credentials parsed from JSON. Each field maps to the serialized key named beside it.
 */
public class GetSessionResult extends YunBaseResult {
    @Expose
    @SerializedName("userid")
    private String userId;

    @Expose
    @SerializedName("accessid")
    private String accessId;

    @Expose
    @SerializedName("secretkey")
    private String secretKey;

    @Expose
    @SerializedName("wps_sid")
    private String wpsSid;

    @Expose
    @SerializedName("loginmode")
    private String loginMode;

    @Expose
    @SerializedName("companyid")
    private String companyId;

    @Expose
    @SerializedName("result")
    private String result;

    public String getUserId() {
        return userId;
    }

    public String getAccessId() {
        return accessId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GetSessionResult that = (GetSessionResult) o;

        // Equality uses six fields and ignores result and the inherited status fields. Every
        // compared field must be non-null, because a null getter result throws
        // NullPointerException here.
        return this.getUserId().equals(that.getUserId()) &&
                this.getAccessId().equals(that.getAccessId()) &&
                this.getSecretKey().equals(that.getSecretKey()) &&
                this.getWpsSid().equals(that.getWpsSid()) &&
                this.getLoginMode().equals(that.getLoginMode()) &&
                this.getCompanyId().equals(that.getCompanyId());
    }

    public String getWpsSid() {
        return wpsSid;
    }

    public String getLoginMode() {
        return loginMode;
    }

    public String getCompanyId() {
        return companyId;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields as equals, so equal objects hash alike. A null field throws
        // here as well.
        int result = getUserId().hashCode();
        result = 31 * result + getAccessId().hashCode();
        result = 31 * result + getSecretKey().hashCode();
        result = 31 * result + getWpsSid().hashCode();
        result = 31 * result + getLoginMode().hashCode();
        result = 31 * result + getCompanyId().hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "GetSessionResult{" +
                "userid='" + userId + '\'' +
                ", accessid='" + accessId + '\'' +
                ", secretkey='" + secretKey + '\'' +
                ", wps_sid='" + wpsSid + '\'' +
                ", loginmode='" + loginMode + '\'' +
                ", companyid='" + companyId + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
