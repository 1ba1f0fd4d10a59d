package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class KPDownloadInfo extends AbstractData {

    private static final long serialVersionUID = 8469658046612085344L;
    public final String url;
    public final String sha1;
    
    /**
     * 构造函数。
     * @param url 下载地址。
     * @param sha1 文件sha1。
     */
    public KPDownloadInfo(String url, String sha1) {
        super();
        this.url = url;
        this.sha1 = sha1;
    }

    /**
     * 解析json对象。
     * @param obj 待解析的json对象。
     * @return 解析后的下载信息对象。
     * @throws JSONException 解析异常。
     */
    public static KPDownloadInfo fromJsonObject(JSONObject obj) throws JSONException {
        // Both url and sha1 are required. A missing key throws JSONException.
        return new KPDownloadInfo(obj.getString("url"), obj.getString("sha1"));
    }
}
