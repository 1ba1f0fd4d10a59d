/*
 * Turns comment-event JSON into CommentEvent objects. listFromJson reads the "events" array from a
 * JSON string and hands it to listFromJsonArray, which converts each element through fromJson.
 * fromJson maps the server's short key names onto the constructor's parameters and builds the
 * nested UserInfo and EventData from the "operator" and "data" objects. Missing string keys become
 * empty strings because every field is read with optString.
 */
package cn.norvavio.cloud.model.comment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentEvent {
    /**
     * Read from the "id" key, not "eventid".
     */
    private String eventId;
    private String groupId;
    private String commentId;
    private String groupName;
    private String fileId;
    private String type;
    private UserInfo operator;
    private String dataVersion;
    private EventData data;
    private String createTime;
    private String modifyTime;

    public CommentEvent(String eventId, String groupId, String commentId, String groupName, String fileId, String type,
                        UserInfo operator, String dataVersion, EventData data, String createTime, String modifyTime) {
        this.eventId = eventId;
        this.groupId = groupId;
        this.commentId = commentId;
        this.groupName = groupName;
        this.fileId = fileId;
        this.type = type;
        this.operator = operator;
        this.dataVersion = dataVersion;
        this.data = data;
        this.createTime = createTime;
        this.modifyTime = modifyTime;
    }

    /**
     * The argument order must match the constructor's parameter order exactly, since several
     * adjacent parameters are all Strings and a swap would still compile, e.g. "ctime" feeds
     * createTime and "mtime" feeds modifyTime.
     */
    public static CommentEvent fromJson(JSONObject jsonObject) {
        return new CommentEvent(jsonObject.optString("id"),
            jsonObject.optString("groupid"),
            jsonObject.optString("commentid"),
            jsonObject.optString("group_name"),
            jsonObject.optString("fileid"),
            jsonObject.optString("type"),
            new UserInfo(jsonObject.optJSONObject("operator")),
            jsonObject.optString("data_version"),
            new EventData(jsonObject.optJSONObject("data")),
            jsonObject.optString("ctime"),
            jsonObject.optString("mtime"));
    }

    /**
     * Returns null rather than an empty list when the text is not valid JSON, has no "events"
     * array, or any element throws while being built, so callers must check for null.
     */
    public static ArrayList<CommentEvent> listFromJson(String json) {
        ArrayList<CommentEvent> commentEventList = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("events");
            commentEventList = listFromJsonArray(array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commentEventList;
    }

    /**
     * Unlike listFromJson, this lets JSONException escape; a non-object element makes
     * getJSONObject throw, so the whole list fails instead of skipping that entry.
     */
    public static ArrayList<CommentEvent> listFromJsonArray(JSONArray jsonArray) throws JSONException {
        ArrayList<CommentEvent> commentEventList = new ArrayList<CommentEvent>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); ++i) {
            commentEventList.add(fromJson(jsonArray.getJSONObject(i)));
        }
        return commentEventList;
    }

    public String getEventId() {
        return eventId;
    }

    public String getType() {
        return type;
    }

    public UserInfo getOperator() {
        return operator;
    }

    public EventData getData() {
        return data;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }
}
