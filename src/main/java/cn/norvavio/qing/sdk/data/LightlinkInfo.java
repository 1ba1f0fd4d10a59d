/*
 * Holds one shared-link record parsed from a JSON object, with every field public, final and set
 * once by the constructor. fromJsonObject reads each key with the lenient opt* getters, so a
 * sparse or partial server reply still yields an object. fromJsonArray applies fromJsonObject to
 * each element of a JSON array to build a list. No method writes the record back to JSON.
 */
package cn.norvavio.qing.sdk.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightlinkInfo extends AbstractData {
    private static final long serialVersionUID = 8408497114436639516L;

    public final String parent;
    public final String url;
    public final String fsize;
    public final String pic;
    public final String userid;
    public final String groupid;
    public final String nickname;
    /**
     * mtime and ctime are boxed Longs, but fromJsonObject always passes a value from optLong,
     * which is 0 when the key is absent. They are null only when a caller builds the object
     * directly with null.
     */
    public final Long mtime;
    public final Long ctime;
    public final String fname;
    public final String sid;
    public final String chkcode;
    public final String fileid;
    public final String type;
    public final String user_count;
    public final long clicked;
    public final String b64name;

    public LightlinkInfo(String parent, String url, String fsize,
                          String pic, String userid, String groupid,
                          String nickname, Long mtime, Long ctime,
                          String fname, String sid, String chkcode,
                          String fileid, String type, String user_count,
                          long clicked, String b64name) {
        this.parent = parent;
        this.url = url;
        this.fsize = fsize;
        this.pic = pic;
        this.userid = userid;
        this.groupid = groupid;
        this.nickname = nickname;
        this.mtime = mtime;
        this.ctime = ctime;
        this.fname = fname;
        this.sid = sid;
        this.chkcode = chkcode;
        this.fileid = fileid;
        this.type = type;
        this.user_count = user_count;
        this.clicked = clicked;
        this.b64name = b64name;
    }

    /**
     * Elements keep their array order, and an empty array gives an empty list. getJSONObject
     * throws JSONException on the first element that is not an object, so no partial list is
     * returned.
     */
    public static ArrayList<LightlinkInfo> fromJsonArray(JSONArray jsonArray) throws JSONException {
        ArrayList<LightlinkInfo> list = new ArrayList<LightlinkInfo>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(LightlinkInfo.fromJsonObject(jsonArray.getJSONObject(i)));
        }
        return list;
    }

    public static LightlinkInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        // Every key is read with optString or optLong, so a missing key gives "" or 0 instead of
        // an exception. For example, {"fname":"a.txt"} yields fname "a.txt", url "" and clicked 0.
        // Arguments must stay in constructor order, and a swap between adjacent String parameters
        // still compiles.
        return new LightlinkInfo(
                jsonObject.optString("parent"),
                jsonObject.optString("url"),
                jsonObject.optString("fsize"),
                jsonObject.optString("pic"),
                jsonObject.optString("userid"),
                jsonObject.optString("groupid"),
                jsonObject.optString("nickname"),
                jsonObject.optLong("mtime"),
                jsonObject.optLong("ctime"),
                jsonObject.optString("fname"),
                jsonObject.optString("sid"),
                jsonObject.optString("chkcode"),
                jsonObject.optString("fileid"),
                jsonObject.optString("type"),
                jsonObject.optString("user_count"),
                jsonObject.optLong("clicked"),
                jsonObject.optString("b64name")
        );
    }
}
