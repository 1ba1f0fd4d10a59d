/*
 * Holds one earlier version of a file as immutable public fields, covering size, modification
 * time, storage id, the editing user and a version number. fromJsonObject requires every key and
 * fails on the first one missing. fromJsonArray converts a JSON array of such objects into a list
 * in the same order.
 */
package cn.norvavio.qing.sdk.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreVersionInfo extends AbstractData {
    private static final long serialVersionUID = -8537680209506028605L;

    public final String id;
    public final String fileid;
    public final String groupid;
    public final String userid;
    public final long fsize;
    public final long mtime;
    /**
     * reason is stored as a long, but fromJsonObject reads it with getInt and widens it, so parsed
     * values always fit in an int.
     */
    public final long reason;
    public final String storid;
    public final String user_nickname;
    public final String user_pic;
    public final boolean isfirst;
    public final String fsha;
    /**
     * fver is read with getLong and kept as a number, unlike the string ids above.
     */
    public final long fver;

    public PreVersionInfo(String id, String fileid, String groupid,
                           String userid, long fsize, long mtime,
                           long reason, String storid, String user_nickname,
                           String user_pic, boolean isfirst, String fsha, long fver) {
        this.id = id;
        this.fileid = fileid;
        this.groupid = groupid;
        this.userid = userid;
        this.fsize = fsize;
        this.mtime = mtime;
        this.reason = reason;
        this.storid = storid;
        this.user_nickname = user_nickname;
        this.user_pic = user_pic;
        this.isfirst = isfirst;
        this.fsha = fsha;
        this.fver = fver;
    }

    /**
     * Every key is required, and the first one missing throws JSONException. isfirst must be a
     * JSON boolean or a string that getBoolean accepts, such as "true", and the numeric fields
     * must be numbers or numeric strings.
     */
    public static PreVersionInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new PreVersionInfo(
                jsonObject.getString("id"),
                jsonObject.getString("fileid"),
                jsonObject.getString("groupid"),
                jsonObject.getString("userid"),
                jsonObject.getLong("fsize"),
                jsonObject.getLong("mtime"),
                jsonObject.getInt("reason"),
                jsonObject.getString("storid"),
                jsonObject.getString("user_nickname"),
                jsonObject.getString("user_pic"),
                jsonObject.getBoolean("isfirst"),
                jsonObject.getString("fsha"),
                jsonObject.getLong("fver")
        );
    }

    /**
     * The output keeps the input order, and an empty array gives an empty list. One element that
     * fails to parse throws and discards the whole list.
     */
    public static ArrayList<PreVersionInfo> fromJsonArray(JSONArray jsonArray) throws JSONException {
        ArrayList<PreVersionInfo> list = new ArrayList<PreVersionInfo>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(PreVersionInfo.fromJsonObject(jsonArray.getJSONObject(i)));
        }
        return list;
    }
}
