/*
 * Turns comment JSON into CommentMessage objects, either one at a time from a string or as a list
 * from the "comments" array. Both string entry points catch every exception and return null
 * instead. fromJson reads flat fields with optString and builds the creator and modifier through
 * userInfoFrom, which substitutes an empty object when either is absent.
 */
package cn.norvavio.cloud.model.comment;

import cn.norvavio.work.yunsdk.model.bean.AbstractData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and mutable, so any holder can change them after parsing.
 */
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

    public CommentMessage(String id, String fver, String fileid, String groupid, String comment, UserInfo creator,
                          UserInfo modifier, String ctime, String mtime) {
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

    /**
     * A missing key yields "" for that field; a missing "creator" or "modifier" still yields a
     * UserInfo whose fields are all "".
     */
    public static CommentMessage fromJson(JSONObject jsonObject) {
        return new CommentMessage(jsonObject.optString("id"),
            jsonObject.optString("fver"),
            jsonObject.optString("fileid"),
            jsonObject.optString("groupid"),
            jsonObject.optString("comment"),
            userInfoFrom(jsonObject.optJSONObject("creator")),
            userInfoFrom(jsonObject.optJSONObject("modifier")),
            jsonObject.optString("ctime"),
            jsonObject.optString("mtime"));
    }

    /**
     * UserInfo's constructor reads the object unconditionally, so a null from optJSONObject is
     * replaced with an empty JSONObject here.
     */
    private static UserInfo userInfoFrom(JSONObject object) {
        return new UserInfo(object != null ? object : new JSONObject());
    }

    /**
     * Returns null, not an empty list, when the string is malformed, lacks a "comments" array, or
     * an element fails to parse.
     */
    public static ArrayList<CommentMessage> listFromJson(String json) {
        ArrayList<CommentMessage> commentMessageList = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("comments");
            commentMessageList = listFromJsonArray(array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commentMessageList;
    }

    /**
     * Lets JSONException propagate; one non-object element fails the whole list.
     */
    public static ArrayList<CommentMessage> listFromJsonArray(JSONArray jsonArray) throws JSONException {
        ArrayList<CommentMessage> commentMessageList = new ArrayList<CommentMessage>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); ++i) {
            commentMessageList.add(fromJson(jsonArray.getJSONObject(i)));
        }
        return  commentMessageList;
    }

    /**
     * Returns null when the text cannot be parsed as a JSON object.
     */
    public static CommentMessage fromJsonString(String json) {
        CommentMessage message = null;
        try {
            message = fromJson(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    public String getId() {
        return  id;
    }

    public String getMtime() {
        return mtime;
    }
}
