/*
 * Holds a download url and its md5 string parsed from JSON. Both keys are required, so
 * fromJsonObject throws JSONException if either one is missing.
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class S3DownloadInfo extends AbstractData {
    private static final long serialVersionUID = 2848690811173021102L;
    public final String url;
    public final String md5;

    public S3DownloadInfo(String url, String md5) {
        this.url = url;
        this.md5 = md5;
    }

    public static S3DownloadInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new S3DownloadInfo(
                jsonObject.getString("url"),
                jsonObject.getString("md5")
        );
    }
}
