/*
 * Parses group members: the base user fields plus role, status, account and the nested "extends"
 * details. It also offers a list form, which GroupInfo uses for "recent_members". fromJsonArray
 * walks the array by index and hands each element to fromJsonObject, so both share the same null
 * handling.
 */
package cn.norvavio.qing.sdk.data.v3;

import cn.norvavio.qing.sdk.log.QingLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
  群成员对象
 {
 "id": long, 用户ID
 "name": string,
 "avatar":"url:string",
 "corpid": host_id
 "role": "creator" or "member"
 "status": "normal",
 "account":""
 }
*/
public class GroupMember extends RoleBaseInfo{

    private static final long serialVersionUID = -6914569167316931680L;

    /**
     * role
     */
    public final String role;
    /**
     * status
     */
    public final String status;
    /**
     * account
     */
    public final String account;
    /**
     * extendsInfo
     */
    public final ExtendsInfo extendsInfo;

    public GroupMember(long id, String name, String avatar, long corpid, String role, String status, String account,
                       ExtendsInfo extendsInfo) {
        super(id, name, avatar, corpid);
        this.role = role;
        this.status = status;
        this.account = account;
        this.extendsInfo = extendsInfo;
    }

    /**
     * Logs and returns null, not an empty list, when the array is null. Otherwise the list has one
     * slot per array element, kept in order.
     */
    public static ArrayList<GroupMember> fromJsonArray(JSONArray jsonList) throws JSONException {
        ArrayList<GroupMember> laws = null;
        if (jsonList == null) {
            QingLog.d("ArrayList<GroupMember> fromJsonArray(JSONArray jsonList), jsonList = null");
        } else {
            // The capacity is preset to the array length, because exactly that many elements are
            // added.
            laws = new ArrayList<GroupMember>(jsonList.length());
            int lawsNum = jsonList.length();
            for(int i = 0; i < lawsNum; ++i) {
                // optJSONObject yields null for an element that is not an object, and
                // fromJsonObject maps that to null. So [{"id":1}, 5] gives a two-element list
                // whose second entry is null.
                laws.add(GroupMember.fromJsonObject(jsonList.optJSONObject(i)));
            }
        }

        return laws;
    }

    public static GroupMember fromJsonObject(JSONObject jsonObject) throws JSONException {
        GroupMember member = null;
        if (jsonObject != null) {
            long id = jsonObject.optLong("id");
            String name = jsonObject.optString("name");
            String avatar = jsonObject.optString("avatar");
            long corpid = jsonObject.optLong("corpid");
            String role = jsonObject.optString("role");
            String status = jsonObject.optString("status");
            String account = jsonObject.optString("account");
            ExtendsInfo extendsInfo = ExtendsInfo.fromJsonObject(jsonObject.optJSONObject("extends"));
            member = new GroupMember(id, name, avatar, corpid, role, status, account, extendsInfo);
        }

        return member;
    }

}
