/*
 * Holds the logged-in user's id and token, optional UserInfo, and tokens for other services. It is
 * built from JSON, and SessionStorage saves it whole through Java serialization.
 */
package cn.norvavio.work.base.data;

import android.text.TextUtils;

import cn.norvavio.work.base.datastorage.DataModel;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户会话信息
 */
public class Session implements DataModel {
    /**
     * Saved sessions deserialize only while this value stays the same, so keep it when changing
     * fields.
     */
    private static final long serialVersionUID = -6497111467303805847L;
    public String userid;
    public String token;
    //用户信息
    public UserInfo userInfo;

    public HashMap<String, String> thirdTokenMap;

    private Session(String userid, String token) {
        this.userid = userid;
        this.token = token;
    }

    public static Session fromJson(JSONObject jsonTokenParam) {
        return new Session(jsonTokenParam.optString("userId"), jsonTokenParam.optString("token"));
    }

    /**
     * The key names depend on the flag. true reads "userid" and "wps_sid"; false uses fromJson's
     * "userId" and "token". With org.json optString, a missing key gives "".
     */
    public static Session fromJsonWithSid(JSONObject jsonTokenParam, boolean newTokenEnabled) {
        if (newTokenEnabled)
            return new Session(jsonTokenParam.optString("userid"), jsonTokenParam.optString("wps_sid"));
        else
            return Session.fromJson(jsonTokenParam);
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 记录其他服务的token
     */
    public void putThirdToken(String key, String value) {
        // A null or empty key or value is ignored. The map is created on the first valid call and
        // stays null until then; a repeated key overwrites the earlier token.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (this.thirdTokenMap == null) {
                this.thirdTokenMap = new HashMap<String, String>();
            }
            this.thirdTokenMap.put(key, value);
        }
    }
}
