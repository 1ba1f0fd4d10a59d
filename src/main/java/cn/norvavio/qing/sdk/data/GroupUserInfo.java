/*
 * Describes one group member parsed from JSON, where utype, pic, userid, regtime, role and
 * nickname are all required. fromJsonArray passes each element, in order, to fromJsonOjbect.
 */
package cn.norvavio.qing.sdk.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupUserInfo extends AbstractData {
    private static final long serialVersionUID = 7612253908923716382L;
    public final String utype;
    public final String pic;
    public final String userid;
    public final long regtime;
    public final String role;
    public final String nickname;

    public GroupUserInfo(String utype, String pic, String userid, long regtime, String role, String nickname) {
        super();
        this.utype = utype;
        this.pic = pic;
        this.userid = userid;
        this.regtime = regtime;
        this.role = role;
        this.nickname = nickname;
    }

    /**
     * Any element missing a required key throws JSONException, so no partial list is returned.
     */
    public static ArrayList<GroupUserInfo> fromJsonArray(JSONArray arr) throws JSONException {
        ArrayList<GroupUserInfo> list = new ArrayList<GroupUserInfo>(arr.length());
        for (int i = 0; i < arr.length(); ++i) {
            list.add(fromJsonOjbect(arr.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Reads regtime as a long and the other five values as strings.
     */
    public static GroupUserInfo fromJsonOjbect(JSONObject obj) throws JSONException {
        return new GroupUserInfo(obj.getString("utype"), obj.getString("pic"), obj.getString("userid"), obj.getLong("regtime"),
                obj.getString("role"), obj.getString("nickname"));
    }

}
