/*
 * Carries the result of updating a protected document: the guid that was updated and the
 * re-encrypted data. The constructor is private, so instances are built only through
 * fromJsonObject.
 */
package cn.norvavio.qing.sdk.data.securityInfo;

import cn.norvavio.qing.sdk.data.AbstractData;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityUpdateDocInfo extends AbstractData {

    private static final long serialVersionUID = 5238992378595966214L;
    /*
    return data struct:
    “docguid” : string,  更新成功的guid
    "docencdata": string, 返回加密后的文档数据，base64串

   */
    public final String docGuid;
    public final String encData;

    private SecurityUpdateDocInfo(String guid, String data) {
        docGuid = guid;
        encData = data;
    }

    /**
     * The argument must be non-null. An absent key gives "" for that field.
     */
    public static SecurityUpdateDocInfo fromJsonObject(JSONObject jsonObject) throws JSONException{
        String guid = jsonObject.optString("docguid");
        String encData = jsonObject.optString("docencdata");
        return new SecurityUpdateDocInfo(guid, encData);
    }
}
