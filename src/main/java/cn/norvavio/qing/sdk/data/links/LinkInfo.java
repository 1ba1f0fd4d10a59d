/*
 * Turns a "link" JSON object into an immutable LinkInfo of share link settings. Every scalar field
 * is copied as it is, and the nested "creator" is handed to LinkCreator.fromJsonObject. LinksInfo
 * calls this for its "link" key, so a null result here becomes a null link field there. Missing
 * keys never throw: numbers default to 0 and strings default to the empty string.
 */
package cn.norvavio.qing.sdk.data.links;

import cn.norvavio.qing.sdk.data.AbstractData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "link":
 {
 "sid":                 // 返回生成链接的sid
 "fileid":              // 返回文件fileid
 "userid":
 "chkcode":             // 如果指定了chkcode实值，直接返回；如果带生成，则此字段不存在。
 "clicked":             // 链接被点击次数
 "groupid":
 "status": "normal" || "deleted"
 "ranges": string (逗号分隔字符串) // 参考file/share
 "permission": "read" || "write"
 "expire_period":       // 链接有效期，0为永久
 "expire_time":         // 链接有效期，0为永久
 "creator": user_base_struct
 },
 */
public class LinkInfo extends AbstractData{
    private static final long serialVersionUID = 3079897736329116711L;

    public final String sid;
    public final long fileid;
    public final long userid;
    /**
     * Holds "" rather than null when the server generated the code and left the key out, because
     * optString supplies an empty default.
     */
    public final String chkcode;
    public final long clicked;
    public final long groupid;
    public final String status;
    /**
     * Stays the raw comma-separated string; nothing splits it here.
     */
    public final String ranges;
    public final String permission;
    public final long expire_period;
    public final long expire_time;
    public final LinkCreator creator;

    public LinkInfo(String sid, long fileid, long userid, String chkcode, long clicked, long groupid, String status,
                    String ranges, String permission, long expire_period, long expire_time, LinkCreator creator) {
        this.sid = sid;
        this.fileid = fileid;
        this.userid = userid;
        this.chkcode = chkcode;
        this.clicked = clicked;
        this.groupid = groupid;
        this.status = status;
        this.ranges = ranges;
        this.permission = permission;
        this.expire_period = expire_period;
        this.expire_time = expire_time;
        this.creator = creator;
    }

    /**
     * Returns null only for a null argument. optJSONObject yields null when "creator" is absent or
     * is not an object, so creator is then null while every other field is still filled.
     */
    public static LinkInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        LinkInfo linkInfo = null;
        if (jsonObject != null) {
            String sid = jsonObject.optString("sid");
            long fileid = jsonObject.optLong("fileid");
            long userid = jsonObject.optLong("userid");
            String chkcode = jsonObject.optString("chkcode");
            long clicked = jsonObject.optLong("clicked");
            long groupid = jsonObject.optLong("groupid");
            String status = jsonObject.optString("status");
            String ranges = jsonObject.optString("ranges");
            String permission = jsonObject.optString("permission");
            long expire_period = jsonObject.optLong("expire_period");
            long expire_time = jsonObject.optLong("expire_time");
            LinkCreator creator = LinkCreator.fromJsonObject(jsonObject.optJSONObject("creator"));

            linkInfo = new LinkInfo(sid, fileid, userid, chkcode, clicked, groupid, status, ranges, permission,
                    expire_period, expire_time, creator);
        }

        return linkInfo;
    }
}
