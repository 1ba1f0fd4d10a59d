package cn.norvavio.work.serverconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * @desc 自定义服务器配置属性
 */
public class ServerConfig {

    /**
     * Each SerializedName value is the JSON key. Expose keeps the field when Gson is built to skip
     * fields without it. The ports are int, so a key missing from the JSON leaves 0.
     */
    @SerializedName("pushIp")
    @Expose
    private String pushIp;

    @SerializedName("pushClientPort")
    @Expose
    private int pushClientPort;

    @SerializedName("fastdfsTrackerIp")
    @Expose
    private String fastdfsTrackerIp;

    @SerializedName("fastdfsTrackerPort")
    @Expose
    private int fastdfsTrackerPort;

    @SerializedName("fastdfsNginxPort")
    @Expose
    private int fastdfsNginxPort;

    @SerializedName("rongCloudHost")
    @Expose
    private String rongCloudHost;

    @SerializedName("accountsvrHost")
    @Expose
    private String accountsvrHost;

    @SerializedName("cloudAccountHost")
    @Expose
    private String cloudAccountHost;

    @SerializedName("driveHost")
    @Expose
    private String driveHost;

    @SerializedName("onlineSecurityHost")
    @Expose
    private String onlineSecurityHost;

    @SerializedName("qingUrl")
    @Expose
    private String qingUrl;

    @SerializedName("cloudDocumentHost")
    @Expose
    private String cloudDocumentHost;

    @SerializedName("webFileDomain")
    @Expose
    private String webFileDomain;

    @SerializedName("updateServerHost")
    @Expose
    private String updateServerHost;

    @SerializedName("imFileSourcePattern")
    @Expose
    private String imFileSourcePattern;

    @SerializedName("imFileDestPattern")
    @Expose
    private String imFileDestPattern;

    @SerializedName("rongCloudAppKey")
    @Expose
    private String rongCloudAppKey;

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        // Exact classes are compared, so an instance of a subclass never equals a ServerConfig.
        if(o == null || getClass() != o.getClass()) {
            return false;
        }
        ServerConfig that = (ServerConfig) o;
        // All seventeen fields take part, and a null field matches only null.
        if((pushIp != null ? !pushIp.equals(that.pushIp) : that.pushIp != null)
                || (pushClientPort != that.pushClientPort)
                || (fastdfsTrackerIp != null ? !fastdfsTrackerIp.equals(that.fastdfsTrackerIp) : that.fastdfsTrackerIp != null)
                || (fastdfsTrackerPort != that.fastdfsTrackerPort)
                || (fastdfsNginxPort != that.fastdfsNginxPort)
                || (rongCloudHost != null ? !rongCloudHost.equals(that.rongCloudHost) : that.rongCloudHost != null)
                || (accountsvrHost != null ? !accountsvrHost.equals(that.accountsvrHost) : that.accountsvrHost != null)
                || (driveHost != null ? !driveHost.equals(that.driveHost) : that.driveHost != null)
                || (qingUrl != null ? !qingUrl.equals(that.qingUrl) : that.qingUrl != null)
                || (webFileDomain != null ? !webFileDomain.equals(that.webFileDomain) : that.webFileDomain != null)
                || (imFileSourcePattern != null ? !imFileSourcePattern.equals(that.imFileSourcePattern) : that
                    .imFileSourcePattern != null)
                || (imFileDestPattern != null ? !imFileDestPattern.equals(that.imFileDestPattern) : that.imFileDestPattern != null)
                || (cloudDocumentHost != null ? !cloudDocumentHost.equals(that.cloudDocumentHost)
                    : that.cloudDocumentHost != null) || (updateServerHost != null ? !updateServerHost.equals(that.updateServerHost)
                    : that.updateServerHost != null) || (rongCloudAppKey != null ? !rongCloudAppKey.equals(that.rongCloudAppKey)
                    : that.rongCloudAppKey != null) || (cloudAccountHost != null ? !cloudAccountHost.equals(that.cloudAccountHost)
                    : that.cloudAccountHost != null)) {
            return false;
        }
        return onlineSecurityHost != null ? onlineSecurityHost.equals(that.onlineSecurityHost) : that.onlineSecurityHost == null;
    }

    @Override
    public int hashCode() {
        // updateServerHost is compared in equals but left out of the hash. The contract still
        // holds: equal configs get equal hashes, and configs that differ only there collide.
        int result = pushIp != null ? pushIp.hashCode() : 0;
        // Usual 31-multiplier fold. Int overflow wraps silently and does no harm to the hash.
        result = 31 * result + pushClientPort;
        result = 31 * result + (fastdfsTrackerIp != null ? fastdfsTrackerIp.hashCode() : 0);
        result = 31 * result + fastdfsTrackerPort;
        result = 31 * result + fastdfsNginxPort;
        result = 31 * result + (rongCloudHost != null ? rongCloudHost.hashCode() : 0);
        result = 31 * result + (accountsvrHost != null ? accountsvrHost.hashCode() : 0);
        result = 31 * result + (driveHost != null ? driveHost.hashCode() : 0);
        result = 31 * result + (onlineSecurityHost != null ? onlineSecurityHost.hashCode() : 0);
        result = 31 * result + (qingUrl != null ? qingUrl.hashCode() : 0);
        result = 31 * result + (webFileDomain != null ? webFileDomain.hashCode() : 0);
        result = 31 * result + (imFileSourcePattern != null ? imFileSourcePattern.hashCode() : 0);
        result = 31 * result + (imFileDestPattern != null ? imFileDestPattern.hashCode() : 0);
        result = 31 * result + (cloudDocumentHost != null ? cloudDocumentHost.hashCode() : 0);
        result = 31 * result + (rongCloudAppKey != null ? rongCloudAppKey.hashCode() : 0);
        result = 31 * result + (cloudAccountHost != null ? cloudAccountHost.hashCode() : 0);
        return result;
    }
}
