/*
 * Holds an upload token, its expires value and the upload_url it is used with, all parsed from one
 * JSON object. All three keys are required.
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class QiNiuUploadAuthInfo extends AbstractData {
    private static final long serialVersionUID = -4935940942854091131L;
    public final String token;
    /**
     * expires is copied exactly as the reply gives it, with no conversion to a duration or a point
     * in time.
     */
    public final long expires;
    public final String upload_url;

    public QiNiuUploadAuthInfo(String token, long expires, String upload_url) {
        this.token = token;
        this.expires = expires;
        this.upload_url = upload_url;
    }

    public static QiNiuUploadAuthInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new QiNiuUploadAuthInfo(
                jsonObject.getString("token"),
                jsonObject.getLong("expires"),
                jsonObject.getString("upload_url")
        );
    }
}
