/*
 * Carries the upload target and signed form values returned by the server, built by fromJsonObject
 * from seven required string keys. The fields are public and not final, so callers can change them
 * after parsing.
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件授权信息。
 */
public class FileUploadReqInfo extends AbstractData {
    /**
     * 构造函数。
     * @param url 上传URL。
     * @param KSSAccessKeyId KSSAccessKeyId。
     * @param Policy Policy。
     * @param Signature Signature。
     * @param download_url 下载URL。
     */
    public FileUploadReqInfo(String url, String store, String key, String KSSAccessKeyId, String Policy,
            String Signature, String download_url) {
        super();
        this.url = url;
        this.store = store;
        this.key = key;
        this.KSSAccessKeyId = KSSAccessKeyId;
        this.Policy = Policy;
        this.Signature = Signature;
        this.download_url = download_url;
    }

    private static final long serialVersionUID = -6236840408821891L;
    public String url;
    public String store;
    public String key;
    public String KSSAccessKeyId;
    public String Policy;
    public String Signature;
    public String download_url;

    /**
     * 解析json对象。
     * @param obj 待解析的json对象。
     * @return 解析后的文件授权信息对象。
     * @throws JSONException 解析异常。
     */
    public static FileUploadReqInfo fromJsonObject(JSONObject obj) throws JSONException {
        // Reads every key with getString, so a missing url, store, key, KSSAccessKeyId, Policy,
        // Signature or download_url throws JSONException instead of getting a default. Keys must
        // match case exactly, for example "Policy" and not "policy".
        return new FileUploadReqInfo(obj.getString("url"), obj.getString("store"), obj.getString("key"), obj.getString("KSSAccessKeyId"),
                obj.getString("Policy"), obj.getString("Signature"), obj.getString("download_url"));
    }
}
