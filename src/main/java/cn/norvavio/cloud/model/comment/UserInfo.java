/*
 * Reads a user's id, name, avatar and corpid from a JSON object, giving "" for any missing key.
 */
package cn.norvavio.cloud.model.comment;

import cn.norvavio.work.yunsdk.model.bean.AbstractData;

import org.json.JSONObject;

public class UserInfo extends AbstractData {
    public String id;
    public String name;
    public String avatar;
    public String corpid;

    /**
     * The object must be non-null; CommentMessage guards this through userInfoFrom.
     */
    public UserInfo(JSONObject jsonObject) {
        id = jsonObject.optString("id");
        name = jsonObject.optString("name");
        avatar = jsonObject.optString("avatar");
        corpid = jsonObject.optString("corpid");
    }
}
