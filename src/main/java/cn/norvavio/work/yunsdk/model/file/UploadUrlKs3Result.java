/*
 * Gson maps an upload-URL reply into this object: access key ID, policy, signature, object key,
 * store, target URL and a new-file-name value, each read from the JSON key named in its
 * annotation. Getters expose every field except store. Key matching is case sensitive, so
 * KSSAccessKeyId, Policy and Signature must match the reply's capitals exactly, or the field stays
 * null.
 */
package cn.norvavio.work.yunsdk.model.file;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class UploadUrlKs3Result extends FileResultBase {

    // 状态
    @Expose
    @SerializedName("stat")
    private String status;

    @Expose
    @SerializedName("KSSAccessKeyId")
    private String accessKeyId;

    @Expose
    @SerializedName("Policy")
    private String policy;

    @Expose
    @SerializedName("Signature")
    private String signature;

    @Expose
    @SerializedName("key")
    private String key;

    @Expose
    @SerializedName("store")
    private String store;

    @Expose
    @SerializedName("url")
    private String url;

    /**
     * The JSON key contains hyphens, which a Java identifier cannot, so SerializedName links it to
     * this field.
     */
    @Expose
    @SerializedName("x-kss-newfilename-in-body")
    private String newFileNameInBody;

    public String getStatus() {
        return status;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getNewFileNameInBody() {
        return newFileNameInBody;
    }

    @Override
    public String toString() {
        return "GetUploadUrlKs3Result{" +
                "stat='" + status + '\'' +
                ", KSSAccessKeyId='" + accessKeyId + '\'' +
                ", Policy='" + policy + '\'' +
                ", Signature='" + signature + '\'' +
                ", key='" + key + '\'' +
                ", store='" + store + '\'' +
                ", url='" + url + '\'' +
                ", x_kss_newfilename_in_body='" + newFileNameInBody + '\'' +
                '}';
    }
}
