/*
 * Adds a vip level and the nested "extends" contact details to the base user record. GroupInfo
 * parses a group's "creator" key into this type.
 */
package cn.norvavio.qing.sdk.data.v3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 {
 "id": long, （用户id）
 "name": string,（用户名）
 "avatar": string,
 "corpid": host_id
 "vip": int
 "extends": {}
 }
 */
public class GroupCreator extends RoleBaseInfo {

    private static final long serialVersionUID = -6915517900091139683L;
    /**
     * vip
     */
    public final long vip;
    /**
     * extends
     */
    public final ExtendsInfo extendsInfo;

    public GroupCreator(long id, String name, String avatar, long corpid, long vip, ExtendsInfo extendsInfo) {
        super(id, name, avatar, corpid);
        this.vip = vip;
        this.extendsInfo = extendsInfo;
    }

    /**
     * Returns null for a null argument. "vip" is documented as an int but read with optLong, and
     * it is 0 when absent. extendsInfo is null when "extends" is missing.
     */
    public static GroupCreator fromJsonObject(JSONObject jsonObject) throws JSONException {
        GroupCreator groupCreator = null;
        if (jsonObject != null) {
            long id = jsonObject.optLong("id");
            String name = jsonObject.optString("name");
            String avatar = jsonObject.optString("avatar");
            long corpid = jsonObject.optLong("corpid");
            long vip = jsonObject.optLong("vip");
            ExtendsInfo extendsInfo = ExtendsInfo.fromJsonObject(jsonObject.optJSONObject("extends"));
            groupCreator = new GroupCreator(id, name, avatar, corpid, vip, extendsInfo);
        }

        return groupCreator;
    }

}
