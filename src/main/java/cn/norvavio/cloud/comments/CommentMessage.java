/*
 * Parses comment records from JSON into plain objects. A list comes from a "comments" array in a
 * root object, and each element becomes a CommentMessage whose creator and modifier are UserInfo
 * objects. Missing string keys become empty strings through optString. The string-level entry
 * points print and swallow any parse error and return null.
 */
package cn.norvavio.cloud.comments;

import cn.norvavio.qing.sdk.data.AbstractData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentMessage extends AbstractData {
    public String id;
    public String fver;
    public String fileid;
    public String groupid;
    public String comment;
    public UserInfo creator;
    public UserInfo modifier;
    public String ctime;
    public String mtime;

    public CommentMessage(String id, String fver, String fileid, String groupid, String comment, UserInfo creator, UserInfo modifier, String ctime, String mtime) {
        this.id = id;
        this.fver = fver;
        this.fileid = fileid;
        this.groupid = groupid;
        this.comment = comment;
        this.creator = creator;
        this.modifier = modifier;
        this.ctime = ctime;
        this.mtime = mtime;
    }

    public static CommentMessage fromJson(JSONObject root) {
        return new CommentMessage(root.optString("id"), root.optString("fver"), root.optString("fileid")
                ,root.optString("groupid"), root.optString("comment")
                ,userInfoFrom(root.optJSONObject("creator")), userInfoFrom(root.optJSONObject("modifier"))
                ,root.optString("ctime"), root.optString("mtime"));
    }

    /**
     * A missing creator or modifier object is replaced by an empty JSONObject, so the UserInfo
     * still exists, with empty-string fields.
     */
    private static UserInfo userInfoFrom(JSONObject object) {
        return new UserInfo(object != null ? object : new JSONObject());
    }

    /**
     * Returns null, not an empty list, when the text is not JSON or has no "comments" array. A
     * single element that is not an object also makes the whole result null.
     */
    public static ArrayList<CommentMessage> listFromJson(String json) {
        ArrayList<CommentMessage> commentMessages = null;
        try {
            JSONObject root = new JSONObject(json);
            JSONArray array = root.getJSONArray("comments");
            commentMessages = listFromJsonArray(array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commentMessages;
    }

    /**
     * Throws JSONException at the first element that is not an object. The list capacity is
     * presized to the array length.
     */
    public static ArrayList<CommentMessage> listFromJsonArray(JSONArray array) throws JSONException {
        ArrayList<CommentMessage> commentMessages = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject data = array.getJSONObject(i);
            commentMessages.add(fromJson(data));
        }
        return commentMessages;
    }

    public static CommentMessage fromJsonString(String string) {
        CommentMessage commentMessage = null;
        try {
            JSONObject root = new JSONObject(string);
            commentMessage = fromJson(root);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commentMessage;
    }

    public String getId() {
        return id;
    }

    public String getMtime() {
        return mtime;
    }
}
