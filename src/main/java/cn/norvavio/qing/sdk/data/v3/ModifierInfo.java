/*
 * Parses the user who last modified a file into RoleBaseInfo's four fields; LinksInfo uses it for
 * the "modifier" key.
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
 }
 */
public class ModifierInfo extends RoleBaseInfo {

    private static final long serialVersionUID = 5972463234441095086L;

    public ModifierInfo(long id, String name, String avatar, long corpid) {
        super(id, name, avatar, corpid);
    }

    /**
     * Returns null for a null argument, which leaves LinksInfo.modifier null. Missing numeric keys
     * give 0, and missing strings give "".
     */
    public static ModifierInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        ModifierInfo modifierInfo = null;
        if (jsonObject != null) {
            long id = jsonObject.optLong("id");
            String name = jsonObject.optString("name");
            String avatar = jsonObject.optString("avatar");
            long corpid = jsonObject.optLong("corpid");
            modifierInfo = new ModifierInfo(id, name, avatar, corpid);
        }
        return modifierInfo;
    }
}
