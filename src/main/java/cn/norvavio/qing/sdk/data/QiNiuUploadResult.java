/*
 * Holds the hash and sha1 strings returned after an upload. Unlike the download and auth parsers,
 * it reads both keys leniently, so a missing key becomes "" instead of throwing.
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class QiNiuUploadResult extends AbstractData {
    private static final long serialVersionUID = 1437904685393045370L;
    public final String hash;
    public final String sha1;

    public QiNiuUploadResult(String hash, String sha1) {
        this.hash = hash;
        this.sha1 = sha1;
    }

    public static QiNiuUploadResult fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new QiNiuUploadResult(
                jsonObject.optString("hash"),
                jsonObject.optString("sha1")
        );
    }
}
