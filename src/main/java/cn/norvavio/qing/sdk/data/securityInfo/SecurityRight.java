/*
 * Parses one permission principal into an immutable record: its id, its title and the operation
 * ids it has been granted. SecurityReadDocInfo builds it from "docrights".
 */
package cn.norvavio.qing.sdk.data.securityInfo;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.data.AbstractData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityRight extends AbstractData {
    /*
     "principalid": 权限主体的id
    "principaltitle":"string",权限主体的名称
    "operationids":集合类型，返回角色对应的权限操作id
   */

    private static final long serialVersionUID = 2007288828474232471L;
    public final String principalId;
    public final String principalTitle;
    /**
     * Never null when built through fromJsonObject, but it may be empty.
     */
    public final ArrayList<String> operationIds;
    public SecurityRight(String pId, String pTitle, ArrayList<String> ids){
        principalId = pId;
        principalTitle = pTitle;
        operationIds = ids;
    }

    /**
     * The argument must be non-null, and the method never returns null. The operation id list is
     * empty when "operationids" is absent or is not an array.
     */
    public static SecurityRight fromJsonObject(JSONObject jsonObject) throws JSONException{
        String pId = jsonObject.optString("principalid");
        String pTitle = jsonObject.optString("principaltitle");
        JSONArray jsonArray = jsonObject.optJSONArray("operationids");
        ArrayList<String> ids = new ArrayList<String>();
        if(jsonArray != null){
            String id;
            int length = jsonArray.length();
            for(int i = 0; i < length; ++i){
                // optString converts non-string elements to text, and empty results are dropped,
                // so ["a", "", 3] yields ["a", "3"].
                id = jsonArray.optString(i);
                if(!TextUtils.isEmpty(id)){
                    ids.add(id);
                }
            }
        }

        SecurityRight right = new SecurityRight(pId, pTitle, ids);
        return right;
    }

}
