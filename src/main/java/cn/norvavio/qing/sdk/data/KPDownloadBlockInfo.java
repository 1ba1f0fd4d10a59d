/*
 * Holds one downloadable block: its sha1, its size and the URLs it can be fetched from, all parsed
 * from required JSON keys.
 */
package cn.norvavio.qing.sdk.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 块文件信息。
 */
public class KPDownloadBlockInfo extends AbstractData {
    private static final long serialVersionUID = -3896717630025743115L;
    public final String sha1;
    public final long size;
    public final ArrayList<String> urls;
    
    /**
     * 构造函数。
     * @param sha1 块文件sha1。
     * @param size 块文件大小。
     * @param urls 下载地址列表。
     */
    public KPDownloadBlockInfo(String sha1, long size, ArrayList<String> urls) {
        super();
        this.sha1 = sha1;
        this.size = size;
        // Stores the given list as it is, so the final field fixes the reference but not the
        // list's contents.
        this.urls = urls;
    }


    /**
     * 解析json对象。
     * @param obj 待解析的json对象。
     * @return 解析后的块对象。
     * @throws JSONException 解析异常。
     */
    public static KPDownloadBlockInfo fromJsonObject(JSONObject obj) throws JSONException {
        // The "urls" array is required, and each element is read with getString in array order. An
        // empty array gives an empty list.
        JSONArray arr = obj.getJSONArray("urls");
        ArrayList<String> urls = new ArrayList<String>(arr.length());
        for (int i = 0; i < arr.length(); ++i) {
            urls.add(arr.getString(i));
        }
        
        return new KPDownloadBlockInfo(obj.getString("sha1"), obj.getLong("size"), urls);
    }
}
