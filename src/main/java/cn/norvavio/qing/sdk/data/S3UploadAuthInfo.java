/*
 * Carries a set of upload credential strings, a bucket, an object key and an expiry number, and
 * converts them to and from JSON using the same six key names in both directions, so the object
 * behind toJson's string has every key that fromJsonObject reads.
 */
package cn.norvavio.qing.sdk.data;

import cn.norvavio.qing.sdk.log.QingLog;

import org.json.JSONException;
import org.json.JSONObject;

public class S3UploadAuthInfo extends AbstractData {
    private static final long serialVersionUID = 1474446185273282521L;
    public final String accesskey;
    public final String secretkey;
    public final String sessiontoken;
    public final String bucket;
    public final long expires;
    public final String key;

    public S3UploadAuthInfo(
            String accesskey,
            String secretkey,
            String sessiontoken,
            String bucket,
            long expires,
            String key
    )  {
        this.accesskey = accesskey;
        this.secretkey = secretkey;
        this.sessiontoken = sessiontoken;
        this.bucket = bucket;
        this.expires = expires;
        this.key = key;
    }

    /**
     * Uses getString and getLong, so a missing or wrongly typed key throws JSONException instead
     * of leaving a default value.
     */
    public static S3UploadAuthInfo fromJsonObject(JSONObject jsonObj) throws JSONException {
        return new S3UploadAuthInfo(
                jsonObj.getString("accesskey"),
                jsonObj.getString("secretkey"),
                jsonObj.getString("sessiontoken"),
                jsonObj.getString("bucket"),
                jsonObj.getLong("expires"),
                jsonObj.getString("key")
        );
    }

    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("accesskey", accesskey);
            o.put("secretkey", secretkey);
            o.put("sessiontoken", sessiontoken);
            o.put("bucket", bucket);
            o.put("expires", expires);
            o.put("key", key);
        } catch (JSONException e) {
            QingLog.e(e, "can not convert to json.");
        }
        return o.toString();
    }
}
