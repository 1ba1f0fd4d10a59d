/*
 * Holds a link member's fields: id, name, avatar, corpid, account and the "extends" contact
 * details. It declares RoleBaseInfo's four fields itself rather than inheriting them, so it cannot
 * be used where a RoleBaseInfo is expected. LinksInfo parses it from "link_members".
 */
package cn.norvavio.qing.sdk.data.v3;

import cn.norvavio.qing.sdk.data.AbstractData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 链接成员的信息
 */
public class LinkMembersInfo extends AbstractData {

    private static final long serialVersionUID = 7369353422723790915L;

    public final long id;
    public final String name;
    public final String avatar;
    public final long corpid;
    public final String account;
    public final ExtendsInfo extendsInfo;

    public LinkMembersInfo(long id, String name, String avatar, long corpid, String account,
                           ExtendsInfo extendsInfo) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.corpid = corpid;
        this.account = account;
        this.extendsInfo = extendsInfo;
    }

    /**
     * A null argument gives a null result. Missing scalars become 0 or "", and extendsInfo is null
     * when "extends" is absent. Unlike GroupMember, no role or status is read here.
     */
    public static LinkMembersInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        LinkMembersInfo linkMembersInfo = null;
        if (jsonObject != null) {
            long id = jsonObject.optLong("id");
            String name = jsonObject.optString("name");
            String avatar = jsonObject.optString("avatar");
            long corpid = jsonObject.optLong("corpid");

            String account = jsonObject.optString("account");
            ExtendsInfo extendsInfo = ExtendsInfo.fromJsonObject(jsonObject.optJSONObject("extends"));

            linkMembersInfo = new LinkMembersInfo(id, name, avatar, corpid,  account, extendsInfo);
        }

        return linkMembersInfo;
    }

}
