/*
 * Holds the extra contact details, email and phone, found under "extends" in member and creator
 * objects; GroupCreator, GroupMember and LinkMembersInfo parse them here.
 */
package cn.norvavio.qing.sdk.data.v3;

import cn.norvavio.qing.sdk.data.AbstractData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 "extends": {
 "email": string,
 "phone": string
 }
 */
public class ExtendsInfo extends AbstractData {

    private static final long serialVersionUID = 1328762571567665859L;

    /**
     * 邮箱
     */
    public final String email;
    /**
     * 电话号码
     */
    public final String phone;

    public ExtendsInfo(String email, String phone) {
        this.email = email;
        this.phone = phone;
    }

    /**
     * Returns null for a null argument, which is what callers get when "extends" is absent. A
     * present object with missing keys gives "" fields.
     */
    public static ExtendsInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        ExtendsInfo extendsInfo = null;
        if (jsonObject != null) {
            String email = jsonObject.optString("email");
            String phone = jsonObject.optString("phone");
            extendsInfo = new ExtendsInfo(email, phone);
        }

        return extendsInfo;
    }
}
