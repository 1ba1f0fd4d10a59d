/*
 * Describes one group type with its counts, limits and price, parsed from JSON in which all six
 * keys are required. fromJsonArray passes each element to fromJsonObject and keeps the array
 * order.
 */
package cn.norvavio.qing.sdk.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupTypeInfo extends AbstractData {
    private static final long serialVersionUID = 140759404681422322L;
    public final String group_type;
    public final long created_count;
    public final long free_count;
    public final long member_limit;
    public final long file_limit;
    public final long price;

    public GroupTypeInfo(String group_type, long created_count, long free_count, long member_limit, long file_limit, long price) {
        super();
        this.group_type = group_type;
        this.created_count = created_count;
        this.free_count = free_count;
        this.member_limit = member_limit;
        this.file_limit = file_limit;
        this.price = price;
    }

    public static ArrayList<GroupTypeInfo> fromJsonArray(JSONArray arr) throws JSONException {
        ArrayList<GroupTypeInfo> list = new ArrayList<GroupTypeInfo>(arr.length());
        for (int i = 0; i < arr.length(); ++i) {
            list.add(fromJsonObject(arr.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Uses getString and getLong throughout, so one missing key fails the element with
     * JSONException. Inside fromJsonArray, that failure fails the whole list.
     */
    public static GroupTypeInfo fromJsonObject(JSONObject obj) throws JSONException {
        return new GroupTypeInfo(obj.getString("group_type"), obj.getLong("created_count"), obj.getLong("free_count"),
                obj.getLong("member_limit"), obj.getLong("file_limit"), obj.getLong("price"));
    }
}
