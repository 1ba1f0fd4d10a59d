/*
 * Holds what reading a protected document returns: its guid, the key that decrypts the encrypted
 * data, and the user's rights wrapped in a list of SecurityRight. The constructor is private, so
 * instances only come from fromJsonObject.
 */
package cn.norvavio.qing.sdk.data.securityInfo;

import cn.norvavio.qing.sdk.data.AbstractData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityReadDocInfo extends AbstractData {

    private static final long serialVersionUID = -3374390383249817692L;
    /*
    return data struct:
    “docguid” : string,  返回文档在数据中分配的Guid
    "docsecretkey": string, 返回文档密钥，用来解密docencdata的密文
    "docrights": object 返回用户的权限集合
   */
    public final String docGuid;
    public final String docSecretKey;
    public final ArrayList<SecurityRight> rights;

    private SecurityReadDocInfo(String guid, String secretKey, ArrayList<SecurityRight> list){
        docGuid = guid;
        docSecretKey = secretKey;
        rights = list;
    }

    /**
     * The argument must be non-null. "docrights" is a single object, so the list has at most one
     * entry, and it is empty, never null, when the key is missing.
     */
    public static SecurityReadDocInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        String guid = jsonObject.optString("docguid");
        String secretKey = jsonObject.optString("docsecretkey");
        JSONObject jsonObj = jsonObject.optJSONObject("docrights");
        ArrayList<SecurityRight> list = new ArrayList<SecurityRight>();
        if (jsonObj != null) {
            SecurityRight right = SecurityRight.fromJsonObject(jsonObj);
            if (right != null) {
                list.add(right);
            }
        }

        SecurityReadDocInfo info = new SecurityReadDocInfo(guid, secretKey, list);
        return info;
    }
}
