/*
 * The base user record of id, name, avatar and corpid. LinkCreator, FileCreatorInfo, ModifierInfo,
 * GroupCreator and GroupMember extend it and pass these four values to its constructor.
 */
package cn.norvavio.qing.sdk.data.v3;

import cn.norvavio.qing.sdk.data.AbstractData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 {
 "id": long, （用户id）
 "name": string,（用户名）
 "avatar": string,
 "corpid": host_id
 }
 */
public class RoleBaseInfo extends AbstractData {

    private static final long serialVersionUID = -6913189754359614871L;
    /**
     * id
     */
    public final long id;
    /**
     * name
     */
    public final String name;
    /**
     * avatar
     */
    public final String avatar;
    /**
     * corpid
     */
    public final long corpid;

    public RoleBaseInfo(long id, String name, String avatar, long corpid) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.corpid = corpid;
    }

    /**
     * This method is static, so each subclass's method of the same name hides it rather than
     * overriding it. Calling RoleBaseInfo.fromJsonObject builds a plain RoleBaseInfo, never a
     * subclass, and it returns null for a null argument.
     */
    public static RoleBaseInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        RoleBaseInfo roleBaseInfo = null;
        if (jsonObject != null) {
            long id = jsonObject.optLong("id");
            String name = jsonObject.optString("name");
            String avatar = jsonObject.optString("avatar");
            long corpid = jsonObject.optLong("corpid");
            roleBaseInfo = new RoleBaseInfo(id, name, avatar, corpid);
        }
        return roleBaseInfo;
    }

}
