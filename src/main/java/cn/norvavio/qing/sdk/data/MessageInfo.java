/*
 * Holds one message parsed from JSON, including its creator as an Editor and an attached Card.
 * Parsing is strict: every key must be present. The nested objects are handed to the Editor and
 * Card parsers, and fromJsonArray builds a list by applying fromJsonObject to each element.
 */
package cn.norvavio.qing.sdk.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfo extends AbstractData {
    private static final long serialVersionUID = -4302748774294206030L;

    public final String content;
    public final long ctime;
    public final Editor creator;
    public final String group_name;
    public final String mtype;
    public final String id;
    public final Card card;

    public MessageInfo(String content, long ctime, Editor creator,
                        String group_name, String mtype, String id,
                        Card card) {
        this.content = content;
        this.ctime = ctime;
        this.creator = creator;
        this.group_name = group_name;
        this.mtype = mtype;
        this.id = id;
        this.card = card;
    }

    /**
     * getString, getLong and getJSONObject throw JSONException when a key is missing, so one
     * absent field aborts the whole message. Both "creator" and "card" must be JSON objects, and
     * their contents are parsed by Editor.fromJsonObject and Card.fromjsonObject.
     */
    public static MessageInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new MessageInfo(
                jsonObject.getString("content"),
                jsonObject.getLong("ctime"),
                Editor.fromJsonObject(jsonObject.getJSONObject("creator")),
                jsonObject.getString("group_name"),
                jsonObject.getString("mtype"),
                jsonObject.getString("id"),
                Card.fromjsonObject(jsonObject.getJSONObject("card"))
        );
    }

    /**
     * Array order is kept, and an empty array gives an empty list. The first element that fails to
     * parse throws, and the elements already converted are discarded.
     */
    public static ArrayList<MessageInfo> fromJsonArray(JSONArray jsonArray) throws JSONException {
        ArrayList<MessageInfo> list = new ArrayList<MessageInfo>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(MessageInfo.fromJsonObject(jsonArray.getJSONObject(i)));
        }
        return list;
    }
}
