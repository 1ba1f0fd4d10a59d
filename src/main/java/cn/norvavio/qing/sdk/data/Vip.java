package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "vip" object of a VipInfo: id, type, name, expiration time and the vip corporation's id.
 */
public class Vip {
    public final long vid;
    public final String type;
    public final String name;
    public final long exp;
    public final long cid;

    public Vip(long vid, String type, String name, long exp, long cid) {
        this.vid = vid;
        this.type = type;
        this.name = name;
        this.exp = exp;
        this.cid = cid;
    }

    public static Vip fromJsonObject(JSONObject jsonObj) throws JSONException {
        return new Vip(
                jsonObj.optLong("vid"),
                jsonObj.optString("type"),
                jsonObj.optString("name"),
                jsonObj.optLong("exp"),
                jsonObj.optLong("cid"));
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("vid", vid);
        o.put("type", type);
        o.put("name", name);
        o.put("exp", exp);
        o.put("cid", cid);
        return o;
    }
}
