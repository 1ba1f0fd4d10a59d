/*
 * Holds five group counts read as required JSON longs, so any missing key throws JSONException.
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupCountInfo extends AbstractData {
    private static final long serialVersionUID = -4102997725545952778L;
    /**
     * Reads the lower-case JSON key "super". That word is a reserved keyword in Java, so the field
     * name is capitalised.
     */
    public final long Super;
    public final long normal;
    public final long total;
    public final long advanced;
    public final long team;

    public GroupCountInfo(long Super, long normal, long total, long advanced, long team) {
        super();
        this.Super = Super;
        this.normal = normal;
        this.total = total;
        this.advanced = advanced;
        this.team = team;
    }

    public static GroupCountInfo fromJsonObject(JSONObject obj) throws JSONException {
        return new GroupCountInfo(obj.getLong("super"), obj.getLong("normal"), obj.getLong("total"), obj.getLong("advanced"),
                obj.getLong("team"));
    }
}
