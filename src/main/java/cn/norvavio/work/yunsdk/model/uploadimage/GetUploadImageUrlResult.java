/*
 * Gson-mapped reply carrying the signed form fields for an image upload and the url where the
 * image can later be downloaded. UploadImageTask copies these fields into UploadImage2Ks3Request
 * and UploadImageResult.
 */
package cn.norvavio.work.yunsdk.model.uploadimage;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class GetUploadImageUrlResult extends YunBaseResult {

    @Expose
    @SerializedName("url")
    private String url;

    /**
     * Has no getter; it appears only in toString.
     */
    @Expose
    @SerializedName("store")
    private String store;

    @Expose
    @SerializedName("key")
    private String key;

    /**
     * The key is matched with exactly this capitalisation, and "Policy" and "Signature" below
     * likewise; a reply using other casing leaves the field null.
     */
    @Expose
    @SerializedName("KSSAccessKeyId")
    private String kssAccessKeyId;

    @Expose
    @SerializedName("Policy")
    private String policy;

    @Expose
    @SerializedName("Signature")
    private String signature;

    /**
     * Returned to the caller through UploadImageResult, not used for the upload itself.
     */
    @Expose
    @SerializedName("download_url")
    private String downloadUrl;

    /**
     * Passed on to the upload request but left out of toString.
     */
    @Expose
    @SerializedName("acl")
    private String acl;

    public String getAcl() {
        return acl;
    }

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public String getKssAccessKeyId() {
        return kssAccessKeyId;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }
    public String getDownloadUrl() {
        return downloadUrl;
    }
    @Override
    public String toString() {
        return
                "GetUploadImageUrlResult{" +
                        "url='" + url + '\'' +
                        ", store='" + store + '\'' +
                        ", key='" + key + '\'' +
                        ", kssAccessKeyId='" + kssAccessKeyId + '\'' +
                        ", policy='" + policy + '\'' +
                        ", signature='" + signature + '\'' +
                        ", downloadUrl='" + downloadUrl + '\'' +
                        '}';
    }
}
