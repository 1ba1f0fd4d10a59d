/*
 * Describes one group parsed from a JSON object, and fromJsonArray converts each array element, in
 * order, into a list. Every field is read with optString or optLong, so a missing key gives "" or
 * 0 instead of an exception. fromJsonArray throws only when an element is not an object. All
 * fields are final strings or longs, so an instance does not change after construction.
 */
package cn.norvavio.qing.sdk.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfo extends AbstractData {
    private static final long serialVersionUID = -3742660125491913315L;
    public final String contactid;
    public final String contacttype;
    public final String status;
    public final String groupid;
    public final String name;
    public final String creator;
    public final long ctime;
    public final long mtime;
    public final long price;
    public final String group_type;
    public final String creator_nickname;
    public final long utime;
    public final long member_count;
    public final long file_count;
    public final long note_count;
    public final long remain_file_count;
    public final long leftday;
    public final String warning_msg;
    public final String help_link;

    public GroupInfo(String contactid, String contacttype, String status, String groupid, String name, String creator, long ctime,
            long mtime, long price, String group_type, String creator_nickname, long utime, long member_count, long file_count,
            long note_count, long remain_file_count, long leftday, String warning_msg, String help_link) {
        super();
        this.contactid = contactid;
        this.contacttype = contacttype;
        this.status = status;
        this.groupid = groupid;
        this.name = name;
        this.creator = creator;
        this.ctime = ctime;
        this.mtime = mtime;
        this.price = price;
        this.group_type = group_type;
        this.creator_nickname = creator_nickname;
        this.utime = utime;
        this.member_count = member_count;
        this.file_count = file_count;
        this.note_count = note_count;
        this.remain_file_count = remain_file_count;
        this.leftday = leftday;
        this.warning_msg = warning_msg;
        this.help_link = help_link;
    }

    /**
     * Sizes the list from the array length. An empty array returns an empty list.
     */
    public static ArrayList<GroupInfo> fromJsonArray(JSONArray arr) throws JSONException {
        ArrayList<GroupInfo> list = new ArrayList<GroupInfo>(arr.length());
        for (int i = 0; i < arr.length(); ++i) {
            list.add(fromJsonObject(arr.getJSONObject(i)));
        }
        return list;
    }

    /**
     * contactid and contacttype come from the keys "contacts_id" and "contacts_type", which differ
     * from the field names; all other keys match their fields. Arguments are passed by position,
     * so adding a field means updating this call and the constructor in the same order.
     */
    public static GroupInfo fromJsonObject(JSONObject obj) throws JSONException {
        return new GroupInfo(obj.optString("contacts_id"), obj.optString("contacts_type"), obj.optString("status"), obj.optString("groupid"),
                obj.optString("name"), obj.optString("creator"), obj.optLong("ctime"), obj.optLong("mtime"), obj.optLong("price"),
                obj.optString("group_type"), obj.optString("creator_nickname"), obj.optLong("utime"), obj.optLong("member_count"),
                obj.optLong("file_count"), obj.optLong("note_count"), obj.optLong("remain_file_count"), obj.optLong("leftday"),
                obj.optString("warning_msg"), obj.optString("help_link"));
    }

}
