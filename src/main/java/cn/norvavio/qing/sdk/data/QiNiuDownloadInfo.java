/*
 * Holds a download url and a sha1 string parsed from JSON. Both keys are required, so
 * fromJsonObject throws JSONException if either one is missing.
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class QiNiuDownloadInfo extends AbstractData {
    private static final long serialVersionUID = -2924794280828609018L;
    public final String url;
    public final String sha1;

    public QiNiuDownloadInfo(String url, String sha1) {
        this.url = url;
        this.sha1 = sha1;
    }

    public static QiNiuDownloadInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new QiNiuDownloadInfo(
                jsonObject.getString("url"),
                jsonObject.getString("sha1")
        );
    }
}
