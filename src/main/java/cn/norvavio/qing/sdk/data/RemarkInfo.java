/*
 * Holds one remark on a card, with its creator, content, time, an istop flag and a list of action
 * strings. isReply decides whether the remark answers another one by reading parentid as a number.
 * fromJsonObject requires every key, including the "actions" array, and fromJsonArray maps an
 * array of remarks into a list.
 */
package cn.norvavio.qing.sdk.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemarkInfo extends AbstractData {
    private static final long serialVersionUID = 4762729330819671913L;
    public final String id;
    public final String parentid;
    public final String userid;
    public final Editor creator;
    public final String cardid;
    public final String content;
    public final long ctime;
    public final String istop;
    /**
     * Unlike the other fields, actions is not final, so the list can be replaced after
     * construction.
     */
    public ArrayList<String> actions;

    public RemarkInfo(String id, String parentid,
                       String userid, Editor creator,
                       String cardid, String content,
                       long ctime, String istop, ArrayList<String> actions) {
        this.id = id;
        this.parentid = parentid;
        this.userid = userid;
        this.creator = creator;
        this.cardid = cardid;
        this.content = content;
        this.ctime = ctime;
        this.istop = istop;
        this.actions = actions;
    }

    /**
     * Returns true only when parentid parses as an int greater than zero. A null, non-numeric,
     * zero, negative or out-of-int-range value returns false.
     */
    public boolean isReply() {
        boolean ret = false;
        if (parentid != null) {
            try {
                // Examples: "15" gives true, while "0", "-3", "" and "abc" give false. Parse
                // failures are swallowed by the catch below, so ret keeps its false default.
                int id = Integer.valueOf(parentid);
                ret = id > 0;
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    public static RemarkInfo fromJsonObject(JSONObject jsonObject) throws JSONException {

        // The "actions" array is read first, so if it is missing, JSONException is thrown before
        // any other key is checked.
        JSONArray actionsArrayObject = jsonObject.getJSONArray("actions");
        ArrayList<String> actions = new ArrayList<String>(actionsArrayObject.length());
        for (int i =0 ; i < actionsArrayObject.length(); i ++){
            // Each element is read with getString, so every element must be convertible to a
            // string or the whole remark fails to parse.
            actions.add(actionsArrayObject.getString(i));
        }
        return new RemarkInfo(
                jsonObject.getString("id"),
                jsonObject.getString("parentid"),
                jsonObject.getString("userid"),
                Editor.fromJsonObject(jsonObject.getJSONObject("creator")),
                jsonObject.getString("cardid"),
                jsonObject.getString("content"),
                jsonObject.getLong("ctime"),
                jsonObject.getString("istop"),
                actions
        );
    }

    /**
     * The list keeps array order, and an empty array gives an empty list. The first bad element
     * throws and discards the elements already parsed.
     */
    public static ArrayList<RemarkInfo> fromJsonArray(JSONArray jsonArray) throws JSONException {
        ArrayList<RemarkInfo> list = new ArrayList<RemarkInfo>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(RemarkInfo.fromJsonObject(jsonArray.getJSONObject(i)));
        }
        return list;
    }
}
