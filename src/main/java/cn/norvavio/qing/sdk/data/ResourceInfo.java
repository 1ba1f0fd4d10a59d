/*
 * Holds one stored resource as immutable public fields: ids, sha1, storage id, times, size, type,
 * name and store. fromJsonObject requires all ten keys, and fromJsonArray maps an array of them
 * into a list in order.
 */
package cn.norvavio.qing.sdk.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceInfo extends AbstractData {
    private static final long serialVersionUID = -5388601472723987550L;
    public final String id;
    public final String userid;
    public final String sha1;
    public final String storid;
    public final long ctime;
    public final long mtime;
    public final long size;
    public final String type;
    public final String name;
    public final String store;

    public ResourceInfo(String id, String userid,
                         String sha1, String storid,
                         long ctime, long mtime,
                         long size, String type, String name, String store) {
        this.id = id;
        this.userid = userid;
        this.sha1 = sha1;
        this.storid = storid;
        this.ctime = ctime;
        this.mtime = mtime;
        this.size = size;
        this.type = type;
        this.name = name;
        this.store = store;
    }

    /**
     * An empty array gives an empty list. Any element that is not a complete resource object
     * throws JSONException for the whole call.
     */
    public static ArrayList<ResourceInfo> fromJsonArray(JSONArray jsonArray) throws JSONException {
        ArrayList<ResourceInfo> list = new ArrayList<ResourceInfo>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(ResourceInfo.fromJsonObject(jsonArray.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Parsing is strict: the first missing key throws. Size and both times are read with getLong,
     * and the remaining fields with getString.
     */
    public static ResourceInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new ResourceInfo(
                jsonObject.getString("id"),
                jsonObject.getString("userid"),
                jsonObject.getString("sha1"),
                jsonObject.getString("storid"),
                jsonObject.getLong("ctime"),
                jsonObject.getLong("mtime"),
                jsonObject.getLong("size"),
                jsonObject.getString("type"),
                jsonObject.getString("name"),
                jsonObject.getString("store")
        );
    }
}
