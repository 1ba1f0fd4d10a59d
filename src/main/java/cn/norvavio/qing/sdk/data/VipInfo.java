package cn.norvavio.qing.sdk.data;

import cn.norvavio.qing.sdk.log.QingLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class describes the detailed information of VIP.
 * <pre>The data format:
 * {
 *    "vip": {
 *        "vid": 1, 								//Id of the vip
 *        "type": "corp",							//The type of vip
 *        "name": "vip25",							//The name of vip
 *        "exp": 1428902400 						//expiration time (Rmbs)
 *        "cid" : 123456							//vip Corporation's Id
 *    },
 *    "exp": 1405402734, 							//expiration time (normal users)
 *    "level": 3, 									//Reserved field
 *    "wealth": 1405402734   						//Reserved field
 * }
 * </pre>
   * 
 * @exclude
 */
public class VipInfo {
    /**
     * Null when the response has no "vip" object.
     */
    public final Vip vip; //VIP information
    public final long exp; //expiration time
    public final long level; //Reserved field
    public final long wealth; //Reserved field

    public VipInfo(Vip vip, long exp, long level, long wealth) {
        this.vip = vip;
        this.exp = exp;
        this.level = level;
        this.wealth = wealth;
    }

    /**
     * "vip" is optional, but exp, level and wealth are required; a missing one throws
     * JSONException.
     */
    public static VipInfo fromJsonObject(JSONObject jsonObj) throws JSONException  {
        JSONObject o = jsonObj.optJSONObject("vip");
        return new VipInfo(
                o != null
                    ? Vip.fromJsonObject(o)
                    : null,
                jsonObj.getLong("exp"),
                jsonObj.getLong("level"),
                jsonObj.getLong("wealth"));
    }

    /**
     * Convert to json object.
     * 
     * @return json object
     */
    public JSONObject toJsonObject() {
        JSONObject o = null;
        try {
            o = new JSONObject();
            // Leaving the key out when vip is null lets fromJsonObject read this output back and
            // get a null vip again.
            if (vip != null) {
                o.put("vip", vip.toJsonObject());
            }
            o.put("exp", exp);
            o.put("level", level);
            o.put("wealth", wealth);
        } catch (JSONException e) {
            QingLog.e(e, "can not convert to json object.");
            // A failure returns null, never a partial object.
            o = null;
        }
        return o;
    }
}
