/*
 * Builds an immutable record of a share link's creator from a JSON object, storing the id, name,
 * avatar and corpid fields that RoleBaseInfo holds.
 */
package cn.norvavio.qing.sdk.data.links;

import cn.norvavio.qing.sdk.data.v3.RoleBaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {
 "id": long,
 "name": string,
 "avatar": string,
 "corpid": host_id
 }
 */
public class LinkCreator extends RoleBaseInfo {

    public LinkCreator(long id, String name, String avatar, long corpid) {
        super(id, name, avatar, corpid);
    }

    private static final long serialVersionUID = 4881151237798620683L;

    /**
     * Returns null for a null argument, which leaves LinkInfo.creator null when "creator" is
     * missing or is not an object. Missing keys become 0 or "" instead of throwing.
     */
    public static LinkCreator fromJsonObject(JSONObject jsonObject) throws JSONException {
        LinkCreator linkCreator = null;
        if (jsonObject != null) {
            long id = jsonObject.optLong("id");
            String name = jsonObject.optString("name");
            String avatar = jsonObject.optString("avatar");
            long corpid = jsonObject.optLong("corpid");
            linkCreator = new LinkCreator(id, name, avatar, corpid);
        }
        return linkCreator;
    }
}
