/*
 * Parses a file's creator into RoleBaseInfo's four fields; LinksInfo uses it for the "creator"
 * key.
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
public class FileCreatorInfo extends RoleBaseInfo {

    private static final long serialVersionUID = 7690234302030180866L;

    public FileCreatorInfo(long id, String name, String avatar, long corpid) {
        super(id, name, avatar, corpid);
    }

    /**
     * A null argument gives a null result, so a missing "creator" leaves LinksInfo.creator null. A
     * missing id or corpid becomes 0, and a missing string becomes "".
     */
    public static FileCreatorInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        FileCreatorInfo creatorInfo = null;
        if (jsonObject != null) {
            long id = jsonObject.optLong("id");
            String name = jsonObject.optString("name");
            String avatar = jsonObject.optString("avatar");
            long corpid = jsonObject.optLong("corpid");
            creatorInfo = new FileCreatorInfo(id, name, avatar, corpid);
        }
        return creatorInfo;
    }
}
