/*
 * Wraps the result of creating a protected document: the assigned document guid and the encrypted
 * document data, both kept as raw strings.
 */
package cn.norvavio.qing.sdk.data.securityInfo;

import cn.norvavio.qing.sdk.data.AbstractData;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityCreateDocInfo extends AbstractData {

    private static final long serialVersionUID = -2817855157240102186L;
    /*
    return data struct:
    “docguid” : string, 返回文档在数据中分配的Guid
    "docencdata": string, 返回加密后的文档数据，base64串 
    */
    public final String docGuid;
    public final String encData;

    private SecurityCreateDocInfo(String guid, String data){
        docGuid = guid;
        encData = data;
    }

    /**
     * The argument must be non-null, because the first line dereferences it. Missing keys give ""
     * instead of an error.
     */
    public static SecurityCreateDocInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        String guid = jsonObject.optString("docguid");
        String data = jsonObject.optString("docencdata");
        SecurityCreateDocInfo info = new SecurityCreateDocInfo(guid, data);
        return info;
    }
}
