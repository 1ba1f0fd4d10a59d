/*
 * Parses a JSON object into a url and chkcode pair. Both keys are required, so fromJsonObject
 * throws JSONException when either one is missing.
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChkcodeInfo extends AbstractData {

    private static final long serialVersionUID = 8272349415435384403L;
    public final String url;
    public final String chkcode;

    public GroupChkcodeInfo(String url, String chkcode) {
        super();
        this.url = url;
        this.chkcode = chkcode;
    }

    public static GroupChkcodeInfo fromJsonObject(JSONObject obj) throws JSONException {
        return new GroupChkcodeInfo(obj.getString("url"), obj.getString("chkcode"));
    }
}
