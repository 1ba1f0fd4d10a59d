/*
 * Wraps an upload-authorization response by its "store" value, keeping the full JSON object, with
 * a helper that parses it into QiNiuUploadAuthInfo and rethrows any JSONException as
 * QingParseException.
 */
package cn.norvavio.qing.sdk.data;

import cn.norvavio.qing.sdk.exception.QingParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class UnivUploadAuthInfo extends AbstractData {
    private static final long serialVersionUID = 6076156014057222154L;
    public final String store;
    public final JSONObject jsonObject;

    public UnivUploadAuthInfo(String store, JSONObject jsonObject) {
        this.store = store;
        this.jsonObject = jsonObject;
    }

    public static UnivUploadAuthInfo fromJsonObject(JSONObject jsonObj) throws JSONException {
        // store is read first, so a missing "store" key throws before any object is built.
        String store = jsonObj.getString("store");
        return new UnivUploadAuthInfo(store, jsonObj);
    }

    public static QiNiuUploadAuthInfo getQiNiuUploadAuthInfo(JSONObject jsonObj)
            throws QingParseException {
        try {
            return QiNiuUploadAuthInfo.fromJsonObject(jsonObj);
        } catch (JSONException e) {
            throw new QingParseException(e);
        }
    }
}
