/*
 * Reads a user's id, name, avatar and corpid from a JSON object; each absent key yields an empty
 * string.
 */
package cn.norvavio.cloud.comments;

import cn.norvavio.qing.sdk.data.AbstractData;

import org.json.JSONObject;

public class UserInfo extends AbstractData {
    public String id;
    public String name;
    public String avatar;
    public String corpid;

    public UserInfo(JSONObject root) {
        id = root.optString("id");
        name = root.optString("name");
        avatar = root.optString("avatar");
        corpid = root.optString("corpid");
    }
}
