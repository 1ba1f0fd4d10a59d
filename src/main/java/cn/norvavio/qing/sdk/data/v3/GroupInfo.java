/*
 * Parses a group or space description into an immutable GroupInfo, including its creator and a
 * sample of recent members; LinksInfo uses it for the "group" key. Scalars are read with the
 * org.json opt accessors, so missing keys become 0, false or "". The creator goes through
 * GroupCreator.fromJsonObject and the member list through GroupMember.fromJsonArray, and either
 * can leave its field null. Unlike most of the similar types, a null input is logged before null
 * is returned.
 */
package cn.norvavio.qing.sdk.data.v3;

import android.util.Log;

import cn.norvavio.qing.sdk.data.AbstractData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 {
 "id": long,
 "corpid": host_id，
 "name": "string",  名字
 "type": "space",
 "default_type": "",
 "default": bool,
 "ctime": timestamp,
 "mtime": timestamp,
 "creator":"",
 "member_count": long,
 "member_count_limit": 3,
 "recent_members": “(群成员对象)”,
 "user_role": "member",
 "event_alert": 1,
 }
 */
public class GroupInfo extends AbstractData {
    private static final long serialVersionUID = 1352375937208909084L;

    /**
     * id
     */
    public final long id;
    /**
     * corpid
     */
    public final long corpid;
    /**
     * name
     */
    public final String name;
    /**
     * type
     */
    public final String type;
    /**
     * default_type
     */
    public final String default_type;
    /**
     * default
     */
    public final boolean _default;
    /**
     * ctime
     */
    public final long ctime;
    /**
     * mtime
     */
    public final long mtime;
    /**
     * creator
     */
    public final GroupCreator creator;
    /**
     * member_count
     */
    public final long member_count;
    /**
     * member_count_limit
     */
    public final long member_count_limit;
    /**
     * recent_members
     */
    public final ArrayList<GroupMember> recent_members;
    /**
     * user_role
     */
    public final String user_role;
    /**
     * event_alert
     */
    public final long event_alert;


    /**
     * The parameters follow the JSON key order. "default" arrives as _default because default is a
     * Java keyword and cannot name a field.
     */
    public GroupInfo(long id, long corpid, String name, String type, String default_type, boolean _default, long ctime,
                     long mtime, GroupCreator creator, long member_count, long member_count_limit, ArrayList<GroupMember> recent_members,
                     String user_role, long event_alert) {
        this.id = id;
        this.corpid = corpid;
        this.name = name;
        this.type = type;
        this.default_type = default_type;
        this._default = _default;
        this.ctime = ctime;
        this.mtime = mtime;
        this.creator = creator;
        this.member_count = member_count;
        this.member_count_limit = member_count_limit;
        this.recent_members = recent_members;
        this.user_role = user_role;
        this.event_alert = event_alert;
    }

    public static GroupInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        GroupInfo info = null;
        if (jsonObject == null) {
            // This debug log under the "qingdata" tag records the null input, and the method still
            // returns null.
            Log.d("qingdata", "GroupInfo fromJsonObject(JSONObject object) = null");
        } else {
            long id = jsonObject.optLong("id");
            long corpid = jsonObject.optLong("corpid");
            String name = jsonObject.optString("name");
            String type = jsonObject.optString("type");
            String default_type = jsonObject.optString("default_type");
            // The JSON key is "default" while the field is _default. A missing key gives false.
            boolean _default = jsonObject.optBoolean("default");
            long ctime = jsonObject.optLong("ctime");
            long mtime = jsonObject.optLong("mtime");
            GroupCreator creator = GroupCreator.fromJsonObject(jsonObject.optJSONObject("creator"));
            long member_count = jsonObject.optLong("member_count");
            long member_count_limit = jsonObject.optLong("member_count_limit");
            // This is null, not an empty list, when "recent_members" is missing or is not an
            // array. A present array can also yield null entries for elements that are not
            // objects.
            ArrayList<GroupMember> recent_members = GroupMember.fromJsonArray(jsonObject.optJSONArray("recent_members"));
            String user_role = jsonObject.optString("user_role");
            long event_alert = jsonObject.optLong("event_alert");
            // The arguments must match the constructor's order exactly. member_count and
            // member_count_limit are both long, so swapping them would still compile.
            info = new GroupInfo(id, corpid, name, type, default_type, _default, ctime, mtime, creator, member_count, member_count_limit, recent_members, user_role, event_alert);
        }

        return info;
    }

}
