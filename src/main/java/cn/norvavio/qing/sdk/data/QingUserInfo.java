/*
 * Holds a user's profile and account fields, with an optional VipInfo, and converts them both from
 * JSON and back to JSON. fromJsonObject requires the scalar fields but treats roamingswitch and
 * vip_info as optional. toJsonObject writes the same keys and encodes the boolean as 1 or 0, so
 * its output can be parsed again. fromJsonArray builds a list by applying fromJsonObject to each
 * array element.
 */
package cn.norvavio.qing.sdk.data;

import cn.norvavio.qing.sdk.log.QingLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QingUserInfo extends AbstractData {
    private static final long serialVersionUID = 5837776339391831381L;
    public final String thirdid;
    public final long login_first;
    public final String utype;
    public final long activity;
    public final String userid;
    public final long regtime;
    public final long last_charge_time;
    public final String group_status;
    public final String pic;
    public final String nickname;
    public final long last_login_time;
    /**
     * roamingswitch is a boolean here but 1 or 0 on the wire. fromJsonObject and toJsonObject both
     * depend on that encoding.
     */
    public final boolean roamingswitch;
    /**
     * vip_info is null whenever the source JSON had no "vip_info" object.
     */
    public final VipInfo vip_info;

    public QingUserInfo(String thirdid, long login_first, String utype,
                         long activity, String userid, long regtime,
                         long last_charge_time, String group_status,
                         String pic, String nickname, long last_login_time,
                         boolean roamingswitch, VipInfo vip_info) {
        this.thirdid = thirdid;
        this.login_first = login_first;
        this.utype = utype;
        this.activity = activity;
        this.userid = userid;
        this.regtime = regtime;
        this.last_charge_time = last_charge_time;
        this.group_status = group_status;
        this.pic = pic;
        this.nickname = nickname;
        this.last_login_time = last_login_time;
        this.roamingswitch = roamingswitch;
        this.vip_info = vip_info;
    }

    /**
     * Array order is kept, and an empty array gives an empty list. The first element that fails to
     * parse throws, and no partial list is returned.
     */
    public static ArrayList<QingUserInfo> fromJsonArray(JSONArray jsonArray) throws JSONException {
        ArrayList<QingUserInfo> list = new ArrayList<QingUserInfo>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(QingUserInfo.fromJsonObject(jsonArray.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Eleven scalar keys are read strictly and throw JSONException when missing. roamingswitch
     * becomes true only when optLong gives exactly 1, so a missing key, 0 or 2 all give false.
     */
    public static QingUserInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        // optJSONObject returns null both when the key is absent and when its value is not an
        // object. In either case vip_info stays null instead of failing.
        JSONObject vipObject = jsonObject.optJSONObject("vip_info");
        return new QingUserInfo(
                jsonObject.getString("thirdid"),
                jsonObject.getLong("login_first"),
                jsonObject.getString("utype"),
                jsonObject.getLong("activity"),
                jsonObject.getString("userid"),
                jsonObject.getLong("regtime"),
                jsonObject.getLong("last_charge_time"),
                jsonObject.getString("group_status"),
                jsonObject.getString("pic"),
                jsonObject.getString("nickname"),
                jsonObject.getLong("last_login_time"),
                jsonObject.optLong("roamingswitch") == 1 ? true : false,
                vipObject != null ? VipInfo.fromJsonObject(vipObject) : null
        );
    }

    /**
     * Mirrors fromJsonObject key for key, so fromJsonObject(toJsonObject()) rebuilds an equal set
     * of fields. JSONObject.put with a null String removes the key, however, and a null string
     * field then makes the re-parse throw.
     */
    public JSONObject toJsonObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("thirdid", thirdid);
            o.put("login_first", login_first);
            o.put("utype", utype);
            o.put("activity", activity);
            o.put("userid", userid);
            o.put("regtime", regtime);
            o.put("last_charge_time", last_charge_time);
            o.put("group_status", group_status);
            o.put("pic", pic);
            o.put("nickname", nickname);
            o.put("last_login_time", last_login_time);
            // Writes 1 or 0 because fromJsonObject treats only the number 1 as true.
            o.put("roamingswitch", roamingswitch ? 1 : 0);
            // vip_info is written only when present, which matches the optional read in
            // fromJsonObject.
            if (vip_info != null) {
                o.put("vip_info", vip_info.toJsonObject());
            }
        } catch (JSONException e) {
            // On failure the error is logged and null is returned instead of a partly filled
            // object, so callers must check for null.
            QingLog.e(e, "can not convert to json object.");
            o = null;
        }
        return o;
    }
}
