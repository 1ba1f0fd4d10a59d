/*
 * Session credentials that Gson parses from the account server's reply: user and company ids, an
 * access id and secret key, the session id and the login mode. Value equality and hashing cover
 * those six fields. toString hides the secret key and the session id.
 */
package cn.norvavio.work.yunsdk.model.auth;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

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

    /**
     * result has no getter, so it is visible only through toString.
     */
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
        // getClass rather than instanceof means an instance of a subclass never equals a plain
        // GetSessionResult.
        if (o == null || getClass() != o.getClass()) return false;

        GetSessionResult that = (GetSessionResult) o;

        // Equality uses six fields and ignores result and the inherited status fields. A null
        // field equals only another null field.
        return Objects.equals(this.getUserId(), that.getUserId()) &&
                Objects.equals(this.getAccessId(), that.getAccessId()) &&
                Objects.equals(this.getSecretKey(), that.getSecretKey()) &&
                Objects.equals(this.getWpsSid(), that.getWpsSid()) &&
                Objects.equals(this.getLoginMode(), that.getLoginMode()) &&
                Objects.equals(this.getCompanyId(), that.getCompanyId());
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
        // Hashes the same six fields as equals, so equal objects hash alike. A null field hashes
        // as zero.
        int result = Objects.hashCode(getUserId());
        // Each step multiplies by 31 and adds the next field's hash. If only companyId were
        // non-null, every earlier term is 0 and the result is just companyId's hash.
        result = 31 * result + Objects.hashCode(getAccessId());
        result = 31 * result + Objects.hashCode(getSecretKey());
        result = 31 * result + Objects.hashCode(getWpsSid());
        result = 31 * result + Objects.hashCode(getLoginMode());
        result = 31 * result + Objects.hashCode(getCompanyId());
        return result;
    }

    @Override
    public String toString() {
        // The secret key and session id print as *** so logged results do not expose them; the
        // other fields print as they are, null included.
        return "GetSessionResult{" +
                "userid='" + userId + '\'' +
                ", accessid='" + accessId + '\'' +
                ", secretkey='***'" +
                ", wps_sid='***'" +
                ", loginmode='" + loginMode + '\'' +
                ", companyid='" + companyId + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
